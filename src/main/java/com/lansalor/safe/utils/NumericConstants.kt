/*
 * Shared numeric limits, in the unit each name states: meters or minutes.
 */
package com.lansalor.safe.utils

object NumericConstants {
    const val USER_MAX_LOCATIONS = 1000
    const val SIGNIFICANT_LOCATION_DISTANCE_METERS = 20
    const val STALE_LOCATION_MINUTES_LIMIT = 20
    const val INVALID_GEOFENCE_RADIUS = 0.0
}
