package com.gallevo.sdk.receiver

import android.content.Context
import android.content.Intent
import com.gallevo.sdk.data.RecognizedActivity
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.internal.ActivityChange
import com.gallevo.sdk.internal.BusinessHours
import com.gallevo.sdk.internal.Clock
import com.gallevo.sdk.internal.GallevoImpl2
import com.gallevo.sdk.internal.LocalBroadcastManager
import com.gallevo.sdk.internal.ActivityTripStartDetector
import com.gallevo.sdk.internal.TripState
import com.gallevo.sdk.internal.ZdHandlers
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Receives the activities Google Play services recognises. During a drive they go to the trip
 * state machine; otherwise a likely start of a drive starts drive detection.
 */
open class UserActivityReceiver : BaseSetupReceiver() {

    override fun handleIntent(context: Context, intent: Intent) {
        val activity = parseActivity(intent) ?: return
        ZdHandlers.postWithContext(context) { onActivity(context, activity, false) }
    }

    override fun handleIntentFiltered(context: Context, intent: Intent, trackingExists: Boolean, isAuto: Boolean) {
        val activity = parseActivity(intent) ?: return
        onActivity(context, activity, trackingExists)
    }

    /**
     * @return the activity the intent reports, or null if it reports none
     */
    protected open fun parseActivity(intent: Intent): RecognizedActivity? {
        val activities = JSONArray()
        val generatedAt: Long
        if (ActivityRecognitionResult.hasResult(intent)) {
            val result = ActivityRecognitionResult.extractResult(intent) ?: return null
            for (detected in result.probableActivities.sortedByDescending { it.confidence }) {
                activities.put(entry(detected.type, detected.confidence))
            }
            generatedAt = result.time
        } else if (ActivityTransitionResult.hasResult(intent)) {
            val event = ActivityTransitionResult.extractResult(intent)?.transitionEvents?.lastOrNull() ?: return null
            val entered = event.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER
            activities.put(entry(event.activityType, if (entered) 100 else 0))
            if (!entered && event.activityType == DetectedActivity.IN_VEHICLE) {
                activities.put(entry(DetectedActivity.UNKNOWN, 100))
            }
            generatedAt = Clock.toWallTime(event.elapsedRealTimeNanos / 1_000_000)
        } else {
            return null
        }
        val activity = RecognizedActivity()
        activity.activity = activities.toString()
        activity.generatedAtTimestamp = generatedAt
        activity.timestamp = Clock.currentTimeMillis()
        return activity
    }

    protected open fun lastActivity(preferences: GallevoSharedPreferences): RecognizedActivity? =
        preferences.getLastActivity()

    protected open fun saveLastActivity(preferences: GallevoSharedPreferences, activity: RecognizedActivity) =
        preferences.setLastActivity(activity)

    private fun onActivity(context: Context, activity: RecognizedActivity, trackingExists: Boolean) {
        val preferences = GallevoSharedPreferences.getInstance(context)
        val previous = lastActivity(preferences)
        saveLastActivity(preferences, activity)
        if (trackingExists || isSdkRunning(context)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                Intent("com.gallevo.sdk.RecognizedActivity").putExtra("DATA_POINT_EXTRA_KEY", activity)
            )
            return
        }
        if (BusinessHours.checkBusinessHours(context)) {
            return
        }
        val result = ActivityTripStartDetector.detectTripStart(context, activity, previous)
        if (!result.isTripStart) {
            return
        }
        val impl = GallevoImpl2.getInstance(context) ?: return
        if (impl.startPlatformService(context, 4)) {
            impl.startDriveTracking(
                TripState.MAYBE_IN_DRIVE, null,
                ActivityChange(result.tripStartReason, previous, activity, result.tripStartDetector)
            )
        }
    }

    protected fun entry(type: Int, confidence: Int): JSONObject =
        JSONObject().put("type", type).put("confidence", confidence).put("source", source)

    protected open val source: String = "gms"
}
