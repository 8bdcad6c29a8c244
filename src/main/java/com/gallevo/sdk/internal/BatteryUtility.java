package com.gallevo.sdk.internal;

import android.content.Context;

/**
 * Logs the power saving state, which makes the platform hold back location updates.
 */
final class BatteryUtility {
    private BatteryUtility() {}

    static void logPowerSaveModeStatus(Context context) {
        // Only logs, reading both power states on each call, so the line shows the state at that
        // moment.
        GallevoLogger.debugTagged("BatteryUtility", "logPowerSaveModeStatus",
                "Power save mode: %b, location power save: %b",
                PowerStateUtil.isPowerSaveEnabled(context), PowerStateUtil.isLocationPowerSaveOn(context));
    }
}
