/*
 * Detects hard brakes by combining motion-sensor and GPS evidence. onMotion keeps a history of
 * six-sample averages of horizontal acceleration. onGps filters fixes, derives a jerk sample from
 * each four-fix run and a brake candidate from each five-fix run, and steps 30-second buckets that
 * run detectHardBrake on a finished bucket holding at least ten fixes. detectHardBrake takes the
 * most negative candidate and jerk in range, applies a linear gate, then combines the acceleration
 * peak nearest the candidate with gyroscope RMS into a second linear score, emitting a HardBrake
 * event when it is low enough. The bucket and query bounds are static, so all instances share
 * them.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detects hard brakes from gyro data and smoothed jerk data. We use the 3 axes
 * of the gyroscope and the jerk data to make a final prediction, combined with
 * the running median windows.
 */
public final class HardBrakeDetector extends DataDetector {
    private static final class AccelerationSample implements Timestamped {
        long timestamp;
        double averageAcceleration;

        @Override
        public long getTimestamp() {
            return timestamp;
        }
    }

    private static final class PeakSample implements Timestamped {
        long timestamp;
        double peak;

        @Override
        public long getTimestamp() {
            return timestamp;
        }
    }

    private static final class TimedValue implements Timestamped {
        long timestamp;
        double value;

        @Override
        public long getTimestamp() {
            return timestamp;
        }
    }

    private static final class JerkSample implements Timestamped {
        long timestamp;
        double jerk;

        @Override
        public long getTimestamp() {
            return timestamp;
        }
    }

    private static final class BrakeCandidate implements Timestamped {
        long timestamp;
        double score;
        GPS fix;

        @Override
        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Static, so shared by every instance; -1 until a kept fix opens a bucket, and a new instance
     * overwrites them on its first kept fix because bucketOpened is per instance.
     */
    private static long queryStart = -1;
    private static long queryEnd = -1;
    private static long bucketStart = -1;
    private static long bucketEnd = -1;

    /**
     * 30 seconds, in milliseconds.
     */
    private static final int SHIFT_INTERVAL = 30 * 1000;
    /**
     * Counts kept fixes since the last detection run; it resets only when detection runs, so fixes
     * from skipped buckets carry over into the next check.
     */
    private int bucketFixCount = 0;
    private boolean bucketOpened = false;

    /**
     * The most recent motion samples that onMotion averages into one AccelerationSample.
     */
    private SlidingPointsWindow<Motion> motionWindow;

    private DataPointBuffer<Motion> motionHistory;
    private DataPointBuffer<JerkSample> jerkHistory;
    /**
     * Scored brake candidates, one per kept fix once fixWindow holds five fixes.
     */
    private DataPointBuffer<BrakeCandidate> candidates;

    /**
     * The most recent kept fixes, feeding both the jerk samples and the brake candidates.
     */
    private SlidingPointsWindow<GPS> fixWindow;

    // history of the averaged horizontal acceleration
    private DataPointBuffer<AccelerationSample> accelHistory;

    private GPS lastFix;

    // timestamp of the last brake candidate reported as a hard brake
    private long lastEmittedBrakeTime = -1;

    /**
     * Hard Brake Detector initializer
     *
     * @param dataStore the data store
     */
    public HardBrakeDetector(DataStore dataStore, long timeOfAwakeNotify, boolean enableSmooth) {
        super(dataStore, timeOfAwakeNotify, enableSmooth);

        // Each history buffer is created with a size of 90.
        int EVENT_HISTORY_SIZE = 90;
        int SLIDING_WINDOW_SIZE = 6;
        motionWindow = new SlidingPointsWindow<>(SLIDING_WINDOW_SIZE, Motion.class);
        motionHistory = new DataPointBuffer<>(EVENT_HISTORY_SIZE, Motion.class);

        jerkHistory = new DataPointBuffer<>(EVENT_HISTORY_SIZE, JerkSample.class);
        candidates = new DataPointBuffer<>(EVENT_HISTORY_SIZE, BrakeCandidate.class);

        fixWindow = new SlidingPointsWindow<>(5, GPS.class);
        accelHistory = new DataPointBuffer<>(EVENT_HISTORY_SIZE, AccelerationSample.class);
        bucketFixCount = 0;
        lastFix = null;
    }

    /**
     * Callback on motion sensor capture
     *
     * @param sample motion sensor data
     */
    @Override
    public void onMotion(Motion sample) {
        if (sample == null) {
            return;
        }
        motionWindow.add(sample);
        motionHistory.add(sample);

        AccelerationSample windowAccel;
        LinkedList<Motion> motions = motionWindow.getPoints();

        // Each AccelerationSample is the mean of accelerationXYMagnitude over the current window,
        // stamped with the window's first motion; before the window fills, the mean covers fewer
        // samples.
        if (motions != null && motions.size() != 0) {
            double totalAccel = 0.0d;
            for (Motion item : motions) {
                totalAccel += item.accelerationXYMagnitude();
            }
            windowAccel = new AccelerationSample();
            windowAccel.timestamp = motions.get(0).timestamp;
            windowAccel.averageAcceleration = totalAccel / (double) motions.size();
        } else {
            windowAccel = new AccelerationSample();
        }
        accelHistory.add(windowAccel);
    }

    /**
     * Calculates acceleration between two windows
     *
     * @param sampleOne first accel sample
     * @param sampleTwo second accel sample
     * @return Delta between the two passed windows
     */
    private double slopeBetween(AccelerationSample sampleOne, AccelerationSample sampleTwo) {
        // Returns 0 instead of dividing when both samples share a timestamp. Example: an average
        // going from 1.0 to 1.5 over 500 ms gives 1.0 per second.
        double timeDelta = (sampleTwo.timestamp - sampleOne.timestamp) / 1000.0d; // In seconds
        double result;
        if (timeDelta == 0.0d) {
            result = 0.0d;
        } else {
            result = (sampleTwo.averageAcceleration - sampleOne.averageAcceleration) / timeDelta;
        }
        return result;
    }

    /**
     * Calculates the median raw speed of three GPS samples
     *
     * @param sampleOne   first GPS fix
     * @param sampleTwo   second GPS fix
     * @param sampleThree third GPS fix
     * @return Median speed of the three fixes
     */
    private double meanRawSpeed(GPS sampleOne, GPS sampleTwo, GPS sampleThree) {
        // A median, not a mean, of the three raw speeds: 10, 30 and 12 give 12.
        List<Double> speeds = Arrays.asList(sampleOne.rawSpeed, sampleTwo.rawSpeed, sampleThree.rawSpeed);
        double averageSpeedValue = MedianFilter.median(speeds);
        return averageSpeedValue;
    }

    /**
     * Callback on each tick
     *
     * @param timeStamp the time stamp of the particular sample.
     */
    @Override
    public void onTimestamp(long timeStamp) {
        // Runs on the static query span, the 30 s after the current bucket; before any kept fix
        // both bounds are -1.
        detectHardBrake(queryStart, queryEnd);
    }

    public static Boolean isSensorReady(DeviceInfo deviceInfo) {
        return deviceInfo.hasAccelerometer() && deviceInfo.hasGps();
    }

    private void detectHardBrake(long queryStartTime, long queryEndTime) {
        // Picks the lowest score, and >= lets a later candidate with an equal score win; an empty
        // range leaves rawHardBrake null and ends detection below.
        List<BrakeCandidate> rawCandidates = candidates.getRange(queryStartTime, queryEndTime);
        double minRawBrakeScore = -1d;
        BrakeCandidate rawHardBrake = null;
        for (int i = 0; i < rawCandidates.size(); i++) {
            if (i == 0 || (minRawBrakeScore >= rawCandidates.get(i).score)) {
                minRawBrakeScore = rawCandidates.get(i).score;
                rawHardBrake = rawCandidates.get(i);
            }
        }

        List<JerkSample> jerkCandidates = jerkHistory.getRange(queryStartTime, queryEndTime);
        double minJerkBrakeScore = -1d;
        JerkSample jerkCandidate = null;
        for (int i = 0; i < jerkCandidates.size(); i++) {
            if (i == 0 || (minJerkBrakeScore >= jerkCandidates.get(i).jerk)) {
                minJerkBrakeScore = jerkCandidates.get(i).jerk;
                jerkCandidate = jerkCandidates.get(i);
            }
        }

        // First gate, on jerk and candidate score. Example: jerk -1 and score -1 give -1.8663,
        // which passes; -0.5 each gives -1.1237, which returns.
        if (rawHardBrake == null
                || jerkCandidate == null
                || !((0.7527d * jerkCandidate.jerk) + (0.7325d * rawHardBrake.score) + -0.3811d <= -1.5d)) {
            return;
        }

        long candidateTime = rawHardBrake.timestamp;
        // Takes 8 s of acceleration history either side so that three-slope averages can be formed
        // for samples up to 7 s from the candidate.
        long windowStart = candidateTime - 8000;
        long windowEnd = candidateTime + 8000;

        List<AccelerationSample> shortSmoothRawAccel = accelHistory.getRange(windowStart, windowEnd);
        List<TimedValue> smoothedAcceleration = new ArrayList<>();

        // Calculating average slope of the smoothed out signal
        for (int i = 0; i < shortSmoothRawAccel.size() - 3; i++) {
            double slope1 = slopeBetween(shortSmoothRawAccel.get(i), shortSmoothRawAccel.get(i + 1));
            double slope2 = slopeBetween(shortSmoothRawAccel.get(i + 1), shortSmoothRawAccel.get(i + 2));
            double slope3 = slopeBetween(shortSmoothRawAccel.get(i + 2), shortSmoothRawAccel.get(i + 3));

            double movingAverageSlope = (slope1 + slope2 + slope3) / 3.0d;
            TimedValue timedSample = new TimedValue();
            timedSample.timestamp = shortSmoothRawAccel.get(i + 1).timestamp;
            timedSample.value = movingAverageSlope;

            // Associating the average slope with the middle sample
            if ((timedSample.timestamp >= (candidateTime - 7000))
                    && (timedSample.timestamp <= (candidateTime + 7000))) {
                smoothedAcceleration.add(timedSample);
            }
        }
        // Finding the acceleration peaks following a rise of the slope
        List<AccelerationSample> longSmoothRawAccel =
                accelHistory.getRange(candidateTime - 7000, candidateTime + 7000);
        final double RISETHRESH = 0.75d;
        List<PeakSample> peakIndicies = new ArrayList<>();

        // This needs to loop over the shorter of the two slices
        int loopLen = Math.min(smoothedAcceleration.size(), longSmoothRawAccel.size());

        PeakSample currentPeak = null;
        boolean areClimbing = false;
        long last15Timestamp = -1;
        for (int i = 0; i < loopLen; i++) {
            // A slope above 0.75 opens a peak at the matching averaged acceleration. The peak then
            // follows the highest acceleration until the slope drops below -0.1 and later rises
            // back above it. The peak is then recorded and the search starts over, and a peak
            // still open at the end is discarded.
            if ((smoothedAcceleration.get(i).value > RISETHRESH) && last15Timestamp == -1) {
                last15Timestamp =
                        smoothedAcceleration.get(i).timestamp; // timestamp of first rise sample
                currentPeak = new PeakSample();
                currentPeak.timestamp = longSmoothRawAccel.get(i).timestamp;
                currentPeak.peak = longSmoothRawAccel.get(i).averageAcceleration;
            } else if (last15Timestamp != -1) {
                if (currentPeak.peak <= longSmoothRawAccel.get(i).averageAcceleration) {
                    currentPeak.timestamp = longSmoothRawAccel.get(i).timestamp;
                    currentPeak.peak = longSmoothRawAccel.get(i).averageAcceleration;
                }
                if (smoothedAcceleration.get(i).value < -0.1d) {
                    areClimbing = true;
                } else if (areClimbing && (smoothedAcceleration.get(i).value > -0.1d)) {
                    areClimbing = false;
                    peakIndicies.add(currentPeak);
                    last15Timestamp = -1;
                }
            }
        }

        double averagePeakVal = 0.0d;
        double closestTime = -1.0;

        // Takes the peak closest in time to the candidate, with ties going to the later peak; with
        // no peaks averagePeakVal stays 0.
        for (int i = 0; i < peakIndicies.size(); i++) {
            double distance = Math.abs(peakIndicies.get(i).timestamp - candidateTime);

            if (i == 0 || (distance <= closestTime)) {

                averagePeakVal = peakIndicies.get(i).peak;
                closestTime = distance;
            }
        }

        ArrayList<Motion> historyWindow = (ArrayList<Motion>) motionHistory.getRange(queryStartTime, queryEndTime);
        double rms = 0.0d;
        // The gyroscope term is used only with at least ten motion samples in range, otherwise rms
        // stays 0. It takes the RMS of each axis and then the largest; for example x values 1 and
        // -1 give rmsOfX 1.
        if (!historyWindow.isEmpty() && historyWindow.size() >= 10) {
            // calculate the root mean square of the gyroscope
            double rmsOfX = 0.0d;
            double rmsOfY = 0.0d;
            double rmsOfZ = 0.0d;
            int totalNumberOfSamples = 0;

            for (Motion motion : historyWindow) {
                rmsOfX += motion.gyroscopeX * motion.gyroscopeX;
                rmsOfY += motion.gyroscopeY * motion.gyroscopeY;
                rmsOfZ += motion.gyroscopeZ * motion.gyroscopeZ;

                totalNumberOfSamples = totalNumberOfSamples + 1;
            }

            rmsOfX = Math.sqrt(rmsOfX / (double) totalNumberOfSamples);
            rmsOfY = Math.sqrt(rmsOfY / (double) totalNumberOfSamples);
            rmsOfZ = Math.sqrt(rmsOfZ / (double) totalNumberOfSamples);

            rms = Math.max(Math.max(rmsOfX, rmsOfY), rmsOfZ);
        }

        // Example: rms 0, peak 2, jerk -3 and score -3 give -4.4376, below -3.6, so an event is
        // emitted with magnitude_mps2 4.4376.
        double hardBrakeProbability =
                (1.29d * rms)
                        + ((-0.5841d * averagePeakVal)
                        + ((0.2891d * jerkCandidate.jerk) + (0.4895d * rawHardBrake.score)))
                        + -0.9336d;
        // A candidate can fall in both the onTimestamp query span and the later bucket span; the
        // timestamp check stops a repeat event for the last emitted candidate.
        if (hardBrakeProbability <= -3.6d && rawHardBrake.timestamp != lastEmittedBrakeTime) {
            lastEmittedBrakeTime = rawHardBrake.timestamp;
            JSONObject data = new JSONObject();
            try {
                data.put("magnitude_mps2", Math.abs(hardBrakeProbability));
            } catch (JSONException ignored) {
            }
            Event event = new Event.Builder(
                    InternalEventType.HardBrake, "sdk_hard_brake_v1", rawHardBrake.timestamp, active)
                    .setData(data.toString())
                    .setStartLocation(rawHardBrake.fix.latitude, rawHardBrake.fix.longitude)
                    .setEndLocation(rawHardBrake.fix.latitude, rawHardBrake.fix.longitude)
                    .build();
            emit(event);
        }
    }

    @Override
    public void onGps(GPS rawFix) {
        if (rawFix == null) return;

        // A fix is kept only if its accuracy value is 30 or less, it is more than 500 ms after the
        // last kept fix, and its rawSpeed is zero or positive, with NaN also failing.
        boolean fixGood = rawFix.horizontalAccuracy <= 30.0d;
        boolean newTiming = lastFix != null && rawFix.timestamp - lastFix.timestamp <= 500;
        boolean movingBackwards = !(rawFix.rawSpeed >= 0);

        boolean keep = fixGood && !newTiming && !movingBackwards;

        if (keep) {
            // On the first kept fix, the bucket covers the 30 s from the fix and the query span
            // the 30 s after that.
            if (!bucketOpened) {
                bucketStart = rawFix.timestamp;
                bucketEnd = bucketStart + SHIFT_INTERVAL;
                queryStart = bucketEnd;
                queryEnd = bucketEnd + SHIFT_INTERVAL;
                bucketOpened = true;
            }
            // Once a fix passes the query span, the bucket is checked only if it held at least 10
            // fixes; the window then moves forward by 30 s intervals until it covers the fix.
            while (rawFix.timestamp > queryEnd) {
                // start the brake detection
                if (bucketFixCount >= 10) {
                    detectHardBrake(bucketStart, bucketEnd);
                    bucketFixCount = 0;
                }

                // shift the buckets forward by one interval
                bucketStart = queryStart;
                bucketEnd = queryEnd;
                queryStart = bucketEnd;
                queryEnd = bucketEnd + SHIFT_INTERVAL;
            }

            fixWindow.add(rawFix);
            bucketFixCount += 1;

            lastFix = rawFix;
        }

        if (keep && fixWindow.getPoints().size() >= 4) {
            LinkedList<GPS> gpses = fixWindow.getPoints();
            GPS running2 = gpses.get(0);
            GPS running1 = gpses.get(1);
            GPS running = gpses.get(2);
            GPS points = gpses.get(3);

            double measured2 = meanRawSpeed(running2, running1, running);
            double measured1 = meanRawSpeed(running1, running, points);
            long timeOfMeasurement = running.timestamp;

            JerkSample jerkSample = new JerkSample();
            // Difference of two overlapping three-fix median speeds over the gap between the
            // second and third fix, stamped at the second. Example: medians 10 then 8 with a 1 s
            // gap give -2. Kept fixes are more than 500 ms apart, so the gap is not zero.
            jerkSample.jerk =
                    (measured1 - measured2) / ((timeOfMeasurement - running1.timestamp) / 1000.0d);
            jerkSample.timestamp = running1.timestamp;

            jerkHistory.add(jerkSample);
        }

        if (keep && fixWindow.getPoints().size() >= 5) {
            LinkedList<GPS> gpses = fixWindow.getPoints();
            GPS running3 = gpses.get(0);
            GPS running2 = gpses.get(1);
            GPS running1 = gpses.get(2);
            GPS currentRunning = gpses.get(3);
            GPS pendingLocation = gpses.get(4);

            // Rates of change of rawSpeed around the centre fix running1: two backward, from the
            // two fixes before it, and two forward, to the two fixes after it.
            double velf3 = (running1.rawSpeed - running3.rawSpeed)
                    / ((running1.timestamp - running3.timestamp) / 1000.0d);
            double velf2 = (running1.rawSpeed - running2.rawSpeed)
                    / ((running1.timestamp - running2.timestamp) / 1000.0d);
            double velf1 = (currentRunning.rawSpeed - running1.rawSpeed)
                    / ((currentRunning.timestamp - running1.timestamp) / 1000.0d);
            double velf4 = (pendingLocation.rawSpeed - running1.rawSpeed)
                    / ((pendingLocation.timestamp - running1.timestamp) / 1000.0d);

            double distancef3 =
                    GpsUtils.distanceMeters(
                            running3.latitude, running3.longitude, running1.latitude, running1.longitude);
            double distancef4 =
                    GpsUtils.distanceMeters(
                            pendingLocation.latitude,
                            pendingLocation.longitude,
                            running1.latitude,
                            running1.longitude);

            double timef3 = (running1.timestamp - running3.timestamp) / 1000.0d;
            double timef4 = (pendingLocation.timestamp - running1.timestamp) / 1000.0d;
            double timef5 = (pendingLocation.timestamp - running3.timestamp) / 1000.0d;

            // velf5 is the position-based speed after the centre minus the one before it, times 2,
            // over the whole time span.
            double velf5 = 2 * ((distancef4 / timef4) - (distancef3 / timef3)) / timef5;

            // Forms a weighted trimmed mean: velf3 and velf4 appear twice and velf5 three times,
            // and after sorting the middle three of nine are averaged. Example: if all five rates
            // are -3, the score is -3.
            double[] rawVels = {velf3, velf3, velf2, velf1, velf4, velf4, velf5, velf5, velf5};
            Arrays.sort(rawVels);
            double med = (rawVels[3] + rawVels[4] + rawVels[5]) / 3.0d;
            BrakeCandidate candidate = new BrakeCandidate();
            // Each candidate is stamped with and located at the centre fix.
            candidate.timestamp = running1.timestamp;
            candidate.fix = running1;
            candidate.score = med;

            candidates.add(candidate);
        }
    }
}
