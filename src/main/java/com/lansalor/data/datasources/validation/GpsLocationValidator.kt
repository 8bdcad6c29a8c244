package com.lansalor.data.datasources.validation

import android.content.Context
import android.location.LocationManager

/**
 * Tells whether the device's GPS location provider is switched on.
 */
class GpsLocationValidator {
    /**
     * Only the GPS provider counts. Network-based location being on still gives false.
     */
    fun isGpsLocationEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
}
