/*
 * Turns raw GPS fixes into smoothed RawLocation readings through two median-filter stages over
 * seven-point windows. processFix rejects inaccurate or too closely spaced fixes, reporting them
 * with keep=false. Once seven fixes are held, it builds a GpsSample for the middle fix from the
 * median of ten pairwise derived velocities and the median of three raw speeds. processSample
 * buffers those samples and, once seven are held, emits the middle one with median latitude and
 * longitude and the smoothed speed. Warm-up flags make each stage also pass on the points before
 * its first middle point, and initWindows resets all state.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Converts the raw GPS fixes to localization samples. This does a local
 * median filter over the incoming gps measurements.
 */
public final class GpsSpeedTracker {
    /**
     * Listener interface for speed readings
     */
    public interface SpeedReadingListener {
        /**
         * Notify listener that speed reading is available
         *
         * @param rawLoc raw rawLocation reading captures from GPS
         * @param keep   decides about saving this rawLocation item
         */
        void onReading(RawLocation rawLoc, boolean keep);
    }

    /**
     * speed holds the median of raw speeds; acceleration holds derivedVelResult, a velocity in m/s
     * or -1.
     */
    private static final class GpsSample {
        GPS fix;
        double speed;
        double acceleration;
    }

    private static final int WINDOW_SIZE = 7; // in points
    /**
     * 3 for a window of 7: the index of the middle point and the number of points before it.
     */
    private static final int OVERLAP_WINDOW_SIZE = (WINDOW_SIZE / 2); // in points

    private SpeedReadingListener listener;

    // windows for resolution computation
    private SlidingPointsWindow<Double> speedWindow;
    private SlidingPointsWindow<Double> latitudeWindow;
    private SlidingPointsWindow<Double> longitudeWindow;
    private SlidingPointsWindow<Double> accelerationWindow;
    private SlidingPointsWindow<Double> smoothedSpeedWindow;
    private SlidingPointsWindow<GPS> gpsWindow;
    private SlidingPointsWindow<GPS> fixWindow;

    private boolean initialSamplesEmitted = false;
    private boolean warmupEmitted = false;

    private GPS lastFix;

    /**
     * The speed in m/s: distance between the two fixes over their
     * time gap. Out-of-range indexes or null fixes give 0; equal timestamps give -1.
     */
    private static double speedBetween(int index1, int index2, List<GPS> gpsWindow) {
        int startIndex = Math.min(index1, index2);
        int endIndex = Math.max(index1, index2);

        if (startIndex < 0 || endIndex >= gpsWindow.size()) {
            return 0;
        }

        // Reads index1 and index2 as given; the min/max above only serve the bounds check, and the
        // absolute time gap below keeps the result non-negative in either order.
        GPS start = gpsWindow.get(index1);
        GPS end = gpsWindow.get(index2);

        if (start == null || end == null) {
            return 0;
        }

        double distance = GpsUtils.distanceMeters(start.latitude, start.longitude, end.latitude, end.longitude);
        // Example: two fixes 100 m apart with timestamps 4000 ms apart give 100 / 4.0 = 25 m/s.
        double timestampDelta = Math.abs(end.timestamp - start.timestamp) / 1000.0;
        if (timestampDelta > 0) {
            return distance / timestampDelta;
        }
        return -1; // Unknown speed
    }

    public GpsSpeedTracker(SpeedReadingListener listener) {
        this.listener = listener;
        initWindows();
    }

    /**
     * Init sliding filter windows
     */
    public void initWindows() {
        speedWindow = new SlidingPointsWindow<>(WINDOW_SIZE, Double.class);
        gpsWindow = new SlidingPointsWindow<>(WINDOW_SIZE, GPS.class);
        accelerationWindow = new SlidingPointsWindow<>(WINDOW_SIZE, Double.class);
        latitudeWindow = new SlidingPointsWindow<>(WINDOW_SIZE, Double.class);
        longitudeWindow = new SlidingPointsWindow<>(WINDOW_SIZE, Double.class);
        smoothedSpeedWindow = new SlidingPointsWindow<>(WINDOW_SIZE, Double.class);
        fixWindow = new SlidingPointsWindow<>(WINDOW_SIZE, GPS.class);
        initialSamplesEmitted = false;
        warmupEmitted = false;
        lastFix = null;
    }

    public void addFix(GPS gps) {
        processFix(gps, false);
    }

    /**
     * Prime the internal windows with the given GPS fix
     */
    public void prime(GPS primeFix) {
        // Nine copies are used. Seven fill the first stage, which then feeds its three warm-up
        // samples plus one middle sample, and two more bring the second stage to six samples, so
        // the next kept addFix yields the first readings. Identical fixes share a timestamp, so
        // every derived velocity is -1 while priming. If primeFix fails the accuracy check, the
        // listener gets nine keep=false readings instead.
        int iters = 9;
        for (int i = 0; i < iters; i++) {
            processFix(primeFix, true);
        }
    }

    /**
     * Processes a filtered GPS sample
     */
    private void processSample(GpsSample sample) {
        // All five windows take one point per sample, so their sizes match and index
        // OVERLAP_WINDOW_SIZE refers to the same sample in each.
        accelerationWindow.add(sample.acceleration);
        latitudeWindow.add(sample.fix.latitude);
        longitudeWindow.add(sample.fix.longitude);
        smoothedSpeedWindow.add(sample.speed);
        fixWindow.add(sample.fix);

        if (accelerationWindow.getPoints().size() < WINDOW_SIZE) {
            return;
        } else {
            // Median over seven samples of the derived-velocity values from processFix; it is used
            // only as the speed fallback below.
            double acceleration = MedianFilter.median(accelerationWindow.getPoints());

            // Falls back to the median derived value when the smoothed speed is unknown
            double speed;
            if (smoothedSpeedWindow.getPoints().get(OVERLAP_WINDOW_SIZE) < 0) {
                speed = acceleration;
            } else {
                speed = smoothedSpeedWindow.getPoints().get(OVERLAP_WINDOW_SIZE);
            }

            // Latitude and longitude are smoothed by separate medians, so the emitted position
            // need not equal any single fix.
            double latitude = MedianFilter.median(latitudeWindow.getPoints());
            double longitude = MedianFilter.median(longitudeWindow.getPoints());

            GPS fix = fixWindow.getPoints().get(OVERLAP_WINDOW_SIZE);

            // On the first full window, the three samples before the middle are emitted too, each
            // with the current smoothed speed and median position but its own fix and timestamp.
            if (!initialSamplesEmitted) {
                for (int i = 0; i < OVERLAP_WINDOW_SIZE; i++) {
                    emit(speed, fixWindow.getPoints().get(i), latitude, longitude);
                }
                initialSamplesEmitted = true;
            }
            emit(speed, fix, latitude, longitude);
        }
    }

    /**
     * Notifies listener of GPS item
     */
    private void emit(double speed, GPS fix, double latitude, double longitude) {
        // Timestamp and gps come from the chosen fix; speed, latitude and longitude come from the
        // filters.
        RawLocation loc = new RawLocation();
        loc.speed = speed;
        loc.latitude = latitude;
        loc.longitude = longitude;
        loc.timestamp = fix.timestamp;
        loc.gps = fix;
        listener.onReading(loc, true);
    }

    /**
     * Process incoming GPS sample.
     *
     * @param gpsRaw   GPS fix captured by localization.
     * @param primeRun whether the fix is used to prime the windows
     */
    private void processFix(GPS gpsRaw, boolean primeRun) {
        // Bad Horizontal GPS
        boolean keep;
        // Fixes with horizontalAccuracy above 65 are rejected.
        int STALE_DEFAULT = 65;

        if (primeRun) {
            keep = gpsRaw.horizontalAccuracy <= STALE_DEFAULT;
        } else {
            // Outside priming, a fix less than 500 ms after the last kept fix, or older than it,
            // is also rejected. lastFix moves only on kept fixes, so a rejected fix does not shift
            // this reference.
            keep = gpsRaw.horizontalAccuracy <= STALE_DEFAULT
                    && !(lastFix != null && (gpsRaw.timestamp - lastFix.timestamp < 500));
        }

        if (!keep) {
            // Rejected fixes still reach the listener, with only timestamp and gps set and
            // keep=false.
            RawLocation location = new RawLocation();
            location.timestamp = gpsRaw.timestamp;
            location.gps = gpsRaw;
            listener.onReading(location, false);
            return;
        }

        gpsWindow.add(gpsRaw);
        double gpsSpeed = gpsRaw.rawSpeed;
        // Raw speeds above 70 become -1 (unknown), and so does NaN, since NaN fails every
        // comparison.
        if (!(gpsSpeed <= 70)) {
            gpsSpeed = -1;
        }
        speedWindow.add(gpsSpeed);

        LinkedList<GPS> gpsPoints = gpsWindow.getPoints();
        if (gpsPoints.size() >= WINDOW_SIZE) {
            // With seven points midPoint is 3, so every pair below reaches at most three places
            // either side and stays in range.
            int midPoint = gpsPoints.size() / 2;

            GPS middleGps = gpsPoints.get(midPoint);

            ArrayList<Double> derivedVels = new ArrayList<>();

            // Ten speeds over pairs that touch or straddle the middle fix, spanning one to four
            // steps.
            derivedVels.add(speedBetween(midPoint, midPoint + 1, gpsPoints));
            derivedVels.add(speedBetween(midPoint - 1, midPoint, gpsPoints));
            derivedVels.add(speedBetween(midPoint, midPoint + 2, gpsPoints));
            derivedVels.add(speedBetween(midPoint - 2, midPoint, gpsPoints));
            derivedVels.add(speedBetween(midPoint - 1, midPoint + 1, gpsPoints));
            derivedVels.add(speedBetween(midPoint - 2, midPoint + 1, gpsPoints));
            derivedVels.add(speedBetween(midPoint - 1, midPoint + 2, gpsPoints));
            derivedVels.add(speedBetween(midPoint - 3, midPoint, gpsPoints));
            derivedVels.add(speedBetween(midPoint, midPoint + 3, gpsPoints));
            derivedVels.add(speedBetween(midPoint - 2, midPoint + 2, gpsPoints));

            // Any pair faster than 70 m/s marks the whole estimate as -1; otherwise the median of
            // the ten is used, including any -1 values from equal timestamps.
            double derivedVelResult = Collections.max(derivedVels) > 70
                    ? -1
                    : MedianFilter.median(derivedVels);

            // subList(2, 5) covers the raw speeds of the middle fix and its two neighbours; for
            // example 10, -1, 12 give 10.
            List<Double> smoothingWindow = speedWindow.getPoints().subList(midPoint - 1, midPoint + 2);
            double smoothedVel = MedianFilter.median(smoothingWindow);

            // On the first full window, samples are also fed for fixes 0..2, which never sit in
            // the middle, and they share the current velocity estimates so the start of the track
            // is not lost.
            if (!warmupEmitted) {
                for (int i = 0; i < OVERLAP_WINDOW_SIZE; i++) {
                    GpsSample sample = new GpsSample();
                    sample.acceleration = derivedVelResult;
                    sample.fix = gpsPoints.get(i);
                    sample.speed = smoothedVel;
                    processSample(sample);
                }
                warmupEmitted = true;
            }
            GpsSample sample = new GpsSample();
            sample.acceleration = derivedVelResult;
            sample.fix = middleGps;
            sample.speed = smoothedVel;
            processSample(sample);
        }
        // Only kept fixes reach this line.
        lastFix = gpsRaw;
    }
}
