/*
 * Builds the ActivityTransitionRequest that is handed to the recognition client. For each of six
 * activity types (vehicle, bicycle, on foot, still, walking, running) it asks for both enter and
 * exit, twelve transitions in all. buildInterest makes each transition from an activity code and a
 * transition code. The list is rebuilt on every read of the property. TILTING and UNKNOWN are not
 * requested.
 */
package com.lansalor.safe.newLocationTracking.userActivity

import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity

class UserActivityRequestProvider {
    /**
     * Each call makes a new request object from a freshly built list.
     */
    fun getActivityTransitionRequest() = ActivityTransitionRequest(interestTransitions)

    /**
     * A getter rather than a stored field, so it can be used by the function declared above it and
     * returns a new list on each read.
     */
    private val interestTransitions: List<ActivityTransition>
        get() {
            val transitions: MutableList<ActivityTransition> =
                ArrayList()
            transitions += buildInterest(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            transitions += buildInterest(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            transitions += buildInterest(DetectedActivity.ON_BICYCLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            transitions += buildInterest(DetectedActivity.ON_BICYCLE, ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            transitions += buildInterest(DetectedActivity.ON_FOOT, ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            transitions += buildInterest(DetectedActivity.ON_FOOT, ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            transitions += buildInterest(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            transitions += buildInterest(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            transitions += buildInterest(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            transitions += buildInterest(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            transitions += buildInterest(DetectedActivity.RUNNING, ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            transitions += buildInterest(DetectedActivity.RUNNING, ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            return transitions
        }

    /**
     * Wraps the builder so that each entry pairs one activity type with an enter or exit state.
     */
    private fun buildInterest(activity: Int, state: Int): ActivityTransition =
        ActivityTransition
            .Builder()
            .setActivityType(activity)
            .setActivityTransition(state)
            .build()

}
