/*
 * Turns an activity transition event into readable activity and transition names and writes them
 * as one debug line under the caller's tag. A null event logs NULL for both names.
 */
package com.lansalor.safe.newLocationTracking.userActivity

import com.lansalor.logger.ArloLog
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.DetectedActivity

class UserActivityLogger {
    fun log(tag: String, event: ActivityTransitionEvent?) {
        // The ?. operator makes a null event give null here, which selects the NULL branch instead
        // of throwing.
        val transitionName = when (event?.transitionType) {
            ActivityTransition.ACTIVITY_TRANSITION_ENTER -> "ENTER"
            ActivityTransition.ACTIVITY_TRANSITION_EXIT -> "EXIT"
            null -> "NULL"
            else -> "UNSUPPORTED_TRANSITION"
        }

        // TILTING and UNKNOWN get their own names here, while any other unlisted code logs as
        // UNSUPPORTED_ACTIVITY.
        val activityName = when (event?.activityType) {
            DetectedActivity.IN_VEHICLE -> "IN_VEHICLE"
            DetectedActivity.ON_BICYCLE -> "ON_BICYCLE"
            DetectedActivity.ON_FOOT -> "ON_FOOT"
            DetectedActivity.STILL -> "STILL"
            DetectedActivity.WALKING -> "WALKING"
            DetectedActivity.RUNNING -> "RUNNING"
            DetectedActivity.TILTING -> "TILTING"
            DetectedActivity.UNKNOWN -> "UNKNOWN"
            null -> "NULL"
            else -> "UNSUPPORTED_ACTIVITY"
        }

        ArloLog.d(tag, "User activity changed to: $activityName | $transitionName")
    }
}
