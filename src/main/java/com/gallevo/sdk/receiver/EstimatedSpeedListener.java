/*
 * Bridges GpsSpeedTracker to NoPowerLocationUpdateReceiver. Each speed reading becomes a new GPS
 * fix that keeps the raw fields of the sample but carries the tracker's estimated speed and
 * smoothed coordinates. The fix is logged at verbose level and fed to detectTripStart for the
 * receiver that created the tracker.
 */
package com.gallevo.sdk.receiver;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.internal.GpsSpeedTracker;
import com.gallevo.sdk.internal.RawLocation;
import com.gallevo.sdk.internal.GallevoLogger;

import java.util.Locale;

final class EstimatedSpeedListener implements GpsSpeedTracker.SpeedReadingListener {
    final NoPowerLocationUpdateReceiver receiver;

    EstimatedSpeedListener(NoPowerLocationUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onReading(RawLocation locSample, boolean guardingLastGoodEstimate) {
        GPS gps = locSample.gps;
        // Timestamp, position, accuracies and raw speed come from the original fix.
        // estimatedSpeed, which detectTripStart compares against 4, comes from the tracker's
        // reading.
        GPS updatedGps = new GPS.Builder()
                .setTimestamp(gps.timestamp)
                .setAltitude(gps.altitude)
                .setLatitude(gps.latitude)
                .setLongitude(gps.longitude)
                .setCourse(gps.course)
                .setHorizontalAccuracy(gps.horizontalAccuracy)
                .setVerticalAccuracy(gps.verticalAccuracy)
                .setRawSpeed(gps.rawSpeed)
                .setEstimatedSpeed(locSample.speed)
                .setSmoothedLatitude(locSample.latitude)
                .setSmoothedLongitude(locSample.longitude)
                .build();
        GallevoLogger.verbose("NoPowerLocationUpdateReceiver$2",
                "processEstimatedSpeed",
                String.format(Locale.US,
                        "ts=%d, rSpeed=%f, estSpeed=%f",
                        updatedGps.timestamp,
                        updatedGps.rawSpeed,
                        updatedGps.estimatedSpeed));
        NoPowerLocationUpdateReceiver.detectTripStart(this.receiver, updatedGps);
    }
}
