/*
 * Holds the latest detected activity and the one before it, shared through a lazily created single
 * instance. Each assignment moves the old value to previous, narrows the new code to six known
 * types or UNKNOWN, and records the time. isUserStationary and hasActivityChanged read these
 * fields.
 */
package com.lansalor.safe.newLocationTracking.userActivity

import com.google.android.gms.location.DetectedActivity

class UserActivityRepo : UserActivityActions {

    private var previousDetectedActivity: Int = DetectedActivity.UNKNOWN
    private var currentDetectedTimestamp: Long = 0

    override var currentDetectedActivity: Int = DetectedActivity.UNKNOWN
        set(newActivity) {
            // The old value is saved first because hasActivityChanged compares against it. Setting
            // the same activity twice in a row makes it report false.
            previousDetectedActivity = field
            // For example, TILTING or any unlisted code is stored as UNKNOWN, so assigning TILTING
            // after UNKNOWN counts as no change.
            field = when (newActivity) {
                DetectedActivity.IN_VEHICLE,
                DetectedActivity.ON_BICYCLE,
                DetectedActivity.ON_FOOT,
                DetectedActivity.STILL,
                DetectedActivity.WALKING,
                DetectedActivity.RUNNING -> newActivity

                else -> DetectedActivity.UNKNOWN
            }
            currentDetectedTimestamp = System.currentTimeMillis()
        }

    override fun isUserStationary(): Boolean {
        return currentDetectedActivity == DetectedActivity.STILL
    }

    override fun hasActivityChanged(): Boolean {
        return previousDetectedActivity != currentDetectedActivity
    }

    override val currentDetectedActivityName: String
        get() = when (currentDetectedActivity) {
            DetectedActivity.IN_VEHICLE -> "Vehicle"
            DetectedActivity.ON_BICYCLE -> "Bicycle"
            DetectedActivity.ON_FOOT -> "Foot"
            DetectedActivity.STILL -> "Still"
            DetectedActivity.WALKING -> "Walking"
            DetectedActivity.RUNNING -> "Running"
            DetectedActivity.UNKNOWN -> "Unknown"
            else -> "Unknown"
        }

    companion object {
        /**
         * by lazy creates the instance on the first getInstance call, with synchronized
         * initialisation by default, so every caller shares it.
         */
        private val sharedInstance by lazy {
            UserActivityRepo()
        }

        fun getInstance(): UserActivityRepo = sharedInstance
    }
}
