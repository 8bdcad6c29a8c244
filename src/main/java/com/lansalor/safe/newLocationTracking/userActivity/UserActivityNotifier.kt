/*
 * Callback through which a receiver hands a newly detected activity code onward.
 */
package com.lansalor.safe.newLocationTracking.userActivity

interface UserActivityNotifier {
    fun setDetectedActivity(newActivity: Int)
}
