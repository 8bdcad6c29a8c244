/*
 * Gives small device helpers: GPS provider state from the app-wide context, a display name from
 * build info, and feet-meter conversion.
 */
package com.lansalor.domain.utils

import android.content.Context
import android.location.LocationManager
import android.os.Build
import com.lansalor.domain.architecture.AppArchitecture

object Utils {
    /**
     * Feet per meter, so dividing 328.1 feet by it gives 100 meters.
     */
    private const val RADIUS_CONVERSION_VALUE = 3.281

    fun isGpsLocationEnabled(): Boolean {
        val manager = AppArchitecture.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the brand: manufacturer "Acme" with model "Acme X1" gives "Acme X1",
        // and model "X1" also gives "Acme X1". The check is case-sensitive.
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }
    // Accepts feet value and returns meters value
    fun convertFeetToMeters(feet:Double): Double {
        return feet / RADIUS_CONVERSION_VALUE
    }

    // Accepts meters value and returns feet value
    fun convertMetersToFeet(meters:Double): Double {
        return meters * RADIUS_CONVERSION_VALUE
    }

}
