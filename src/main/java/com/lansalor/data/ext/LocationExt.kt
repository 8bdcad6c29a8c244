/*
 * Translates between the domain LocationPriority enum and the Play Services LocationRequest
 * priority ints, in both directions.
 */
package com.lansalor.data.ext

import com.lansalor.domain.entities.location.LocationPriority
import com.google.android.gms.location.LocationRequest

/**
 * Converts domain LocationPriority to Google Play Services priority.
 */
fun LocationPriority.toPlayServicesPriority(): Int {
    // There is no else branch, so adding a LocationPriority value fails compilation until it is
    // mapped here.
    return when (this) {
        LocationPriority.PRIORITY_HIGH_ACCURACY -> LocationRequest.PRIORITY_HIGH_ACCURACY
        LocationPriority.PRIORITY_BALANCED_POWER_ACCURACY -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        LocationPriority.PRIORITY_LOW_POWER -> LocationRequest.PRIORITY_LOW_POWER
        // Passive maps to PRIORITY_NO_POWER, and the reverse function maps it back, so all four
        // values survive a round trip.
        LocationPriority.PRIORITY_PASSIVE -> LocationRequest.PRIORITY_NO_POWER
    }
}

/**
 * Converts Google Play Services priority to domain LocationPriority.
 */
fun Int.toLocationPriority(): LocationPriority {
    // Any int other than the four constants falls back to balanced power accuracy.
    return when (this) {
        LocationRequest.PRIORITY_HIGH_ACCURACY -> LocationPriority.PRIORITY_HIGH_ACCURACY
        LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY -> LocationPriority.PRIORITY_BALANCED_POWER_ACCURACY
        LocationRequest.PRIORITY_LOW_POWER -> LocationPriority.PRIORITY_LOW_POWER
        LocationRequest.PRIORITY_NO_POWER -> LocationPriority.PRIORITY_PASSIVE
        else -> LocationPriority.PRIORITY_BALANCED_POWER_ACCURACY
    }
}
