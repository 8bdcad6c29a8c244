package com.lansalor.safe.newLocationTracking.checkIn

import android.content.Context

import com.lansalor.logger.ArloLog
import com.lansalor.safe.newLocationTracking.Finishable

/**
 * Wraps a check-in updater, which defaults to the FLP implementation, and forwards both update and
 * finish calls to it.
 */
class CheckInLocationLooper(
    context: Context,
    private val significantLocationUpdater: LocationCheckInUpdater = FLPLocationCheckInUpdater(context),
) : Finishable<Context> {

    /**
     * Launches the check-in loop for monitoring significant location updates.
     *
     * Delegates to the location updater, providing the context for its update.
     *
     * @param context The context passed to the location updater.
     */
    suspend fun launchCheckInLoop(context: Context) {
        ArloLog.d(TAG, "FLPLocationCheckInUpdater update on $significantLocationUpdater")
        // Suspends until the updater's update call returns.
        significantLocationUpdater.update(context)
    }

    /**
     * Finishes the check-in loop by finishing the location updater.
     *
     * @param finishParam The context passed to the location updater.
     */
    override fun finish(finishParam: Context) {
        ArloLog.d(TAG, "FLPLocationCheckInUpdater finished with context $finishParam")
        significantLocationUpdater.finish(finishParam)
    }

    companion object {
        val TAG: String = CheckInLocationLooper::class.java.simpleName
    }
}
