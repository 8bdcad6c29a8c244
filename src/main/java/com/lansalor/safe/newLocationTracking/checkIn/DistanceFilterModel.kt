/*
 * Pairs a location with its timestamp in milliseconds and whether DistanceFilter has already
 * emitted it.
 */
package com.lansalor.safe.newLocationTracking.checkIn

import android.location.Location

data class DistanceFilterModel(
    val location: Location,
    val timeMillis: Long,
    val isSent: Boolean = false
)
