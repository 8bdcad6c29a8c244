package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;

import java.util.ArrayList;
import java.util.List;

/**
 * Speed estimates for stored high-frequency GPS.
 */
final class GPSUtility {
    private GPSUtility() {}

    /**
     * Runs the stored high-frequency fixes of the range through the speed tracker.
     *
     * @return the fixes with their estimated speed, oldest first
     */
    static List<HighFreqGps> getHighFreqGPSWithEstimatedSpeed(DataStore dataStore, long startTime, long endTime) {
        final List<HighFreqGps> result = new ArrayList<>();
        GpsSpeedTracker tracker = new GpsSpeedTracker(new GpsSpeedTracker.SpeedReadingListener() {
            @Override
            public void onReading(RawLocation sample, boolean keep) {
                GPS gps = GpsUtils.fromSmoothedSample(sample);
                // Every reading is added whether keep is true or false, rebuilt from the smoothed
                // sample.
                result.add(new HighFreqGps.Builder(gps).build());
            }
        });
        for (HighFreqGps fix : dataStore.getDataPoints(HighFreqGps.class, startTime, endTime, -1)) {
            tracker.addFix(fix);
        }
        // Holds only the readings the tracker had delivered by the time the loop ended. An empty
        // range gives an empty list.
        return result;
    }
}
