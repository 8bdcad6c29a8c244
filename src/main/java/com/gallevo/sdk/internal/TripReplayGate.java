/*
 * Decides, from an upload config and a device snapshot, the timestamp from which stored data may
 * be replayed for upload, or -1 when it may not. No network or no data type always gives -1.
 */
package com.gallevo.sdk.internal;

import java.util.EnumSet;

public final class TripReplayGate {
    private static final EnumSet GPS_AND_MOTION_SOURCES = EnumSet.of(DataType.GPS, DataType.Motion);

    static long computeReplayStart(DataTypeUploadConfig uploadConfig, DeviceState deviceState) {
        if (deviceState.networkAvailable && uploadConfig.dataType != null) {
            if (uploadConfig.onlyOnDebugUpload) {
                final long debugTimestamp = deviceState.debugValue;
                final Long feedbackTimestamp = deviceState.feedbackValue;

                // Example: GPS data with feedback 5000 and debug 3000, while charging on wifi,
                // returns 5000. Without charging or wifi it returns the debug timestamp 3000,
                // which is -1 if none is stored.
                final boolean feedbackTimestampReplaySupported =
                        GPS_AND_MOTION_SOURCES.contains(uploadConfig.dataType) && feedbackTimestamp >= 0 && deviceState.charging && deviceState.wifiConnected;
                final long feedbackReplayTimestamp =
                        feedbackTimestampReplaySupported ? Math.max(feedbackTimestamp, debugTimestamp) : debugTimestamp;
                return feedbackReplayTimestamp;
            }

            final boolean replayAllowed = isReplayAllowed(uploadConfig.onlyOnWifi.booleanValue(), uploadConfig.onlyWhenCharging.booleanValue(), deviceState);
            // Outside debug-only mode, an allowed replay starts at the current clock time.
            return replayAllowed ? Clock.currentTimeMillis() : -1;
        }
        return -1;
    }

    static boolean isReplayAllowed(boolean onlyWifi, boolean onlyCharging, DeviceState deviceState) {
        // Each requirement applies only when its flag is true. For example, onlyWifi true with
        // wifi off gives false whatever the charging state.
        boolean replayAllowed = !onlyWifi || deviceState.wifiConnected;
        if (onlyCharging) {
            replayAllowed = replayAllowed && deviceState.charging;
        }

        return replayAllowed;
    }
}
