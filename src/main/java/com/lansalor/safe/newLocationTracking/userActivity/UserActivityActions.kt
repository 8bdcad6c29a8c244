/*
 * Read-and-set view of the current detected activity, implemented by UserActivityRepo.
 */
package com.lansalor.safe.newLocationTracking.userActivity

interface UserActivityActions {
    fun isUserStationary(): Boolean
    fun hasActivityChanged(): Boolean
    var currentDetectedActivity: Int
    val currentDetectedActivityName: String
}
