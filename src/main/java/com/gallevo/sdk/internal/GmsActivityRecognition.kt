package com.gallevo.sdk.internal

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import com.gallevo.sdk.receiver.UserActivityReceiver
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import java.util.concurrent.Executor

/**
 * Activity recognition through Google Play services: the periodic activity updates and the
 * in-vehicle transition updates are delivered to [UserActivityReceiver].
 */
internal class GmsActivityRecognition(private val context: Context) : SensorLifecycle {
    private val client = ActivityRecognition.getClient(context)

    /**
     * Every call uses request code 0 for the same receiver, so activity and transition updates
     * share one PendingIntent. The stop paths ask with FLAG_NO_CREATE, so they act only on an
     * intent that already exists.
     */
    private fun pendingIntent(context: Context, flags: Int): PendingIntent? =
        PendingIntents.broadcastForClass(context, UserActivityReceiver::class.java, 0, flags)

    @SuppressLint("MissingPermission")
    override fun startActivityUpdates(context: Context): Boolean {
        // Without the permission no request is made, and false reports that updates did not start.
        if (!AndroidApiHelper.hasActivityRecognitionPermission(context)) {
            return false
        }
        val intent = pendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT) ?: return false
        client.requestActivityUpdates(UPDATE_INTERVAL_MILLIS, intent)
        return true
    }

    @SuppressLint("MissingPermission")
    override fun stopActivityUpdates(context: Context) {
        val intent = pendingIntent(context, PendingIntent.FLAG_NO_CREATE) ?: return
        client.removeActivityUpdates(intent)
    }

    /**
     * Both kinds of update are removed before the shared intent is cancelled. After the cancel,
     * the FLAG_NO_CREATE lookups would find nothing to remove.
     */
    override fun teardownActivityUpdates(context: Context) {
        stopActivityUpdates(context)
        stopActivityTransitionUpdates(context)
        pendingIntent(context, PendingIntent.FLAG_NO_CREATE)?.cancel()
    }

    @SuppressLint("MissingPermission")
    override fun startActivityTransitionUpdates(context: Context): Boolean {
        if (!AndroidApiHelper.hasActivityRecognitionPermission(context)) {
            return false
        }
        val intent = pendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT) ?: return false
        // Both entering and leaving IN_VEHICLE are asked for, so the receiver hears of a drive's
        // start and its end.
        val transitions = listOf(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build(),
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()
        )
        // The listener's executor runs each callback directly, so it runs on whichever thread
        // completes the task.
        val task = client.requestActivityTransitionUpdates(ActivityTransitionRequest(transitions), intent)
        // The caller (GallevoImpl) holds vehicleLock while calling this and waits on it when true
        // comes back, so the completion is announced there; it cannot be missed, since the
        // listener needs the lock the caller releases only by waiting.
        task.addOnCompleteListener(Executor { it.run() }) { result ->
            if (!result.isSuccessful) {
                // A failed request is only logged, and the waiter is still woken below so it does
                // not stay blocked.
                GallevoLogger.debugTagged(
                    "GmsActivityRecognition", "startActivityTransitionUpdates",
                    "Activity transition updates not started: %s", result.exception?.message ?: "unknown"
                )
            }
            synchronized(GallevoImpl2.vehicleLock) {
                (GallevoImpl2.vehicleLock as java.lang.Object).notifyAll()
            }
        }
        // An answer that came already needs no waiting.
        return !task.isComplete
    }

    @SuppressLint("MissingPermission")
    override fun stopActivityTransitionUpdates(context: Context): Boolean {
        // False when no shared intent exists, so there was nothing to remove.
        val intent = pendingIntent(context, PendingIntent.FLAG_NO_CREATE) ?: return false
        client.removeActivityTransitionUpdates(intent)
        return true
    }

    private companion object {
        /**
         * Desired gap between activity updates: 30 s.
         */
        const val UPDATE_INTERVAL_MILLIS = 30_000L
    }
}
