/*
 * Turns an activity-transition broadcast into a new location polling interval. It keeps only the
 * last transition event in the result and logs it, even when that event is null. It passes the
 * activity type to the type callback, then looks up the matching polling interval in seconds from
 * the debug preferences. It converts that interval to milliseconds and passes it on: the activity
 * notifier gets the type and the duration callback gets the interval. The two callbacks are
 * supplied by the code that creates the receiver.
 */
package com.lansalor.safe.newLocationTracking.broadcastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lansalor.data.datasources.local.DebugPreferenceManager
import com.lansalor.logger.ArloLog
import com.lansalor.safe.newLocationTracking.userActivity.UserActivityLogger
import com.lansalor.safe.newLocationTracking.userActivity.UserActivityNotifier
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity.IN_VEHICLE
import com.google.android.gms.location.DetectedActivity.ON_BICYCLE
import com.google.android.gms.location.DetectedActivity.ON_FOOT
import com.google.android.gms.location.DetectedActivity.RUNNING
import com.google.android.gms.location.DetectedActivity.STILL
import com.google.android.gms.location.DetectedActivity.WALKING

class UserActivityBroadcastReceiver(
    private val prefs: DebugPreferenceManager,
    private val logger: UserActivityLogger,
    private val activityNotifier: UserActivityNotifier,
    private val onNewDuration: (millis: Long) -> Unit,
    private val onNewUserActivityType: (activityType: Int) -> Unit
) : BroadcastReceiver() {
    companion object {
        private const val TAG = "UserActivityBroadcastReceiver"
        private const val MILLIS_IN_SECOND: Long = 1000
        const val INTENT_ACTION =
            "com.lansalor.safe.new_location_tracking.broadcast_receiver.ACTION_PROCESS_ACTIVITY_TRANSITIONS"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The action string must match the one used when the receiver is registered or the
        // broadcast is requested; any other intent is ignored before anything is logged.
        if (intent?.action != INTENT_ACTION) return

        ArloLog.d(TAG, "$this User activity received.")

        // Without this check, extractResult would have nothing to read; returning here means
        // neither callback fires, so the previous interval stays in effect.
        if (ActivityTransitionResult.hasResult(intent).not()) {
            ArloLog.d(TAG, "$this Activity Transition has no result -> return")
            return
        }

        // Only the newest event in the batch is used. An empty event list or a null result gives
        // null here.
        val activityTransitionEvent = ActivityTransitionResult
            .extractResult(intent)
            ?.transitionEvents
            ?.lastOrNull()

        logger.log(TAG, activityTransitionEvent)

        activityTransitionEvent?.activityType?.let { activityType ->
            onNewUserActivityType(activityType)
        }

        // A null event or an unlisted type falls to the default interval, so a duration is always
        // produced.
        val durationForNextUpdateInSeconds = when (activityTransitionEvent?.activityType) {
            IN_VEHICLE -> prefs.vehiclePollingInterval
            WALKING -> prefs.walkingPollingInterval
            RUNNING -> prefs.runningPollingInterval
            ON_BICYCLE -> prefs.bicyclePollingInterval
            ON_FOOT -> prefs.footPollingInterval
            STILL -> prefs.stillPollingInterval
            else -> prefs.defaultPollingInterval
        }

        // For example, a walking interval of 30 seconds becomes 30 * 1000 = 30000 milliseconds.
        val durationForNextUpdateInMillis = durationForNextUpdateInSeconds * MILLIS_IN_SECOND

        // The notifier is only updated when a type is known, but onNewDuration below runs in every
        // case.
        activityTransitionEvent?.activityType?.let { activityType ->
            activityNotifier.setDetectedActivity(activityType)
        }
        onNewDuration(durationForNextUpdateInMillis)

        ArloLog.d(
            TAG,
            "$this Detected Activity ${activityTransitionEvent?.activityType} " +
                    "New duration in millis: $durationForNextUpdateInMillis."
        )
    }
}
