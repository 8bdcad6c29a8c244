package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Airplane mode, which cuts the network connections the SDK's location checks need.
 */
final class AirplaneModeUtil {
    private AirplaneModeUtil() {}

    static boolean isAirplaneModeEnabled(Context context) {
        // A missing setting counts as off through the default 0. Any nonzero value means airplane
        // mode is on.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * @return true if the device has a cellular radio, so that airplane mode applies to it
     */
    static boolean isAirplaneModeSupported(Context context) {
        // Devices without telephony can still report the setting, but it has no cellular radio to
        // cut.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
