/*
 * Maps a detected activity type to a fixed speed value, and falls back to the walking value for
 * any type not listed, such as STILL or UNKNOWN.
 */
package com.lansalor.safe.newLocationTracking.userActivity

import com.google.android.gms.location.DetectedActivity

private const val VEHICLE_SPEED = 45f
private const val BICYCLE_SPEED = 10.83f
private const val RUNNING_SPEED = 7.59f
private const val WALKING_SPEED = 1.43f

object ActivityTypeMapper {

    fun mapToSpeed(activityType: Int): Float = when (activityType) {
        DetectedActivity.ON_BICYCLE -> BICYCLE_SPEED
        // ON_FOOT takes the running value, not the walking one.
        DetectedActivity.ON_FOOT, DetectedActivity.RUNNING -> RUNNING_SPEED
        DetectedActivity.IN_VEHICLE -> VEHICLE_SPEED
        DetectedActivity.WALKING -> WALKING_SPEED
        else -> WALKING_SPEED
    }
}
