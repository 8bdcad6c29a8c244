package com.gallevo.sdk.internal;

import android.content.Context;

/**
 * Whether location updates can come from Google Play services' fused location provider.
 */
final class LocationUpdateSupport {
    private LocationUpdateSupport() {}

    static boolean isAvailable(Context context) {
        return MobileServicesUtil.areMobileServicesAvailable(context);
    }
}
