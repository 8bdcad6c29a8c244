/*
 * Turns a list of GPS fixes into smoothed location samples and reports a high-percentile speed.
 * Fixes are thinned first, then two speed series are built per kept fix, one from distances to
 * nearby fixes and one from each fix's own rawSpeed, each with values above 70 marked as -1 and
 * median-filtered; the rawSpeed series is used unless its value is negative. Latitude and
 * longitude are median-smoothed with a window of 5.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public final class SpeedProfile {
    private List<GPS> gpsPoints;

    public SpeedProfile(List<GPS> gpsPoints) {
        this.gpsPoints = gpsPoints;
    }

    public final List<RawLocation> buildSamples() {
        GPS prevUserLocation = null;
        List<GPS> cleanGpsPoints = new ArrayList();
        for (GPS actualLocation : this.gpsPoints) {
            // Fixes with horizontalAccuracy above 65 are dropped, and a fix must be at least 500
            // ms after the last kept fix, not the last seen one: for fixes at 0, 300 and 600 ms, 0
            // and 600 are kept.
            if (!(actualLocation.horizontalAccuracy > 65.0d) && (prevUserLocation == null || actualLocation.timestamp - prevUserLocation.timestamp >= 500)) {
                cleanGpsPoints.add(actualLocation);
                prevUserLocation = actualLocation;
            }
        }
        List<Double> computedSpeeds = new ArrayList();
        for (int i = 0; i < cleanGpsPoints.size(); i++) {
            // Ten estimates from spans of one to four fixes around i; spans that run off either
            // end give 0.0, so fixes near the ends get zeros in their median.
            List<Double> rawSpeedsParallel = new ArrayList();
            rawSpeedsParallel.add(Double.valueOf(speedBetween(i, i + 1, cleanGpsPoints)));
            rawSpeedsParallel.add(Double.valueOf(speedBetween(i - 1, i, cleanGpsPoints)));
            rawSpeedsParallel.add(Double.valueOf(speedBetween(i, i + 2, cleanGpsPoints)));
            rawSpeedsParallel.add(Double.valueOf(speedBetween(i - 2, i, cleanGpsPoints)));
            rawSpeedsParallel.add(Double.valueOf(speedBetween(i - 1, i + 1, cleanGpsPoints)));
            rawSpeedsParallel.add(Double.valueOf(speedBetween(i - 2, i + 1, cleanGpsPoints)));
            rawSpeedsParallel.add(Double.valueOf(speedBetween(i - 1, i + 2, cleanGpsPoints)));
            rawSpeedsParallel.add(Double.valueOf(speedBetween(i - 3, i, cleanGpsPoints)));
            rawSpeedsParallel.add(Double.valueOf(speedBetween(i, i + 3, cleanGpsPoints)));
            rawSpeedsParallel.add(Double.valueOf(speedBetween(i - 2, i + 2, cleanGpsPoints)));
            // One estimate above 70 marks the whole fix as -1 rather than letting the median
            // absorb it.
            if (Collections.max(rawSpeedsParallel).doubleValue() > 70.0d) {
                computedSpeeds.add(Double.valueOf(-1.0d));
            } else {
                computedSpeeds.add(MedianFilter.median(rawSpeedsParallel));
            }
        }
        // The window-7 filter runs only with at least seven values; shorter series stay as they
        // are.
        if (computedSpeeds.size() >= 7) {
            computedSpeeds = new MedianFilter(7).filter(computedSpeeds);
        }
        List<Double> rawSpeeds = new ArrayList();
        // filteredRawSpeed starts as the same list as rawSpeeds, so with fewer than three fixes it
        // sees the unfiltered values added below.
        List<Double> filteredRawSpeed = rawSpeeds;
        for (GPS gpsPoint : cleanGpsPoints) {
            double rawSpeed;
            if (gpsPoint.rawSpeed <= 70.0d) {
                rawSpeed = gpsPoint.rawSpeed;
            } else {
                rawSpeed = -1.0d;
            }
            rawSpeeds.add(Double.valueOf(rawSpeed));
        }
        if (rawSpeeds.size() >= 3) {
            filteredRawSpeed = new MedianFilter(3).filter(rawSpeeds);
        }
        List<Double> latitudes = new ArrayList();
        List<Double> longitudes = new ArrayList();
        for (GPS gpsPoint : cleanGpsPoints) {
            latitudes.add(Double.valueOf(gpsPoint.latitude));
            longitudes.add(Double.valueOf(gpsPoint.longitude));
        }
        MedianFilter medianFilter = new MedianFilter(5);
        List<Double> smoothedLatitudes = medianFilter.filter(latitudes);
        List<Double> smoothedLongitudes = medianFilter.filter(longitudes);
        List<RawLocation> samples = new ArrayList();
        // computedSpeeds and the smoothed coordinate lists are read at the same index, so each
        // must be at least as long as filteredRawSpeed.
        for (int i = 0; i < filteredRawSpeed.size(); i++) {
            double speed;
            // A negative raw speed marks an unusable value, so the computed speed is used instead
            if (filteredRawSpeed.get(i).doubleValue() < 0.0d) {
                speed = computedSpeeds.get(i).doubleValue();
            } else {
                speed = filteredRawSpeed.get(i).doubleValue();
            }
            RawLocation locationSample = new RawLocation();
            locationSample.speed = speed;
            locationSample.timestamp = cleanGpsPoints.get(i).timestamp;
            locationSample.latitude = smoothedLatitudes.get(i).doubleValue();
            locationSample.longitude = smoothedLongitudes.get(i).doubleValue();
            samples.add(locationSample);
        }
        return samples;
    }

    public final double getP99Speed() {
        List<RawLocation> samples = buildSamples();
        // -1 signals that no fix survived cleaning.
        if (samples.isEmpty()) {
            return -1.0d;
        }
        Collections.sort(samples, new SpeedComparator());
        // The index is floor(size * 0.99): for 10 samples that is 9, the fastest one, and for 200
        // it is 198.
        return samples.get((int) ((samples.size() * 99.0d) / 100.0d)).speed;
    }

    /**
     * Returns distance over elapsed seconds between fixes i and j, 0.0 when either index is
     * outside the list and -1.0 when both share a timestamp.
     */
    private static double speedBetween(int i, int j, List<GPS> gpsPoints) {
        if (Math.min(i, j) < 0 || Math.max(i, j) >= gpsPoints.size()) {
            return 0.0d;
        }
        GPS userLocation1 = gpsPoints.get(i);
        GPS userLocation2 = gpsPoints.get(j);
        double distance = GpsUtils.distanceMeters(userLocation1.latitude, userLocation1.longitude, userLocation2.latitude, userLocation2.longitude);
        double timeInSeconds = Math.abs(userLocation2.timestamp - userLocation1.timestamp) / 1000.0d;
        if (timeInSeconds > 0.0d) {
            return distance / timeInSeconds;
        }
        return -1.0d;
    }
}
