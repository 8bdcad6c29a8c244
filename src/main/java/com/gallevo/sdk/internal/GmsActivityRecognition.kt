package com.gallevo.sdk.internal

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import com.gallevo.sdk.receiver.UserActivityReceiver
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity

/**
 * Activity recognition through Google Play services: the periodic activity updates and the
 * in-vehicle transition updates are delivered to [UserActivityReceiver].
 */
internal class GmsActivityRecognition(private val context: Context) : SensorLifecycle {
    private val client = ActivityRecognition.getClient(context)

    private fun pendingIntent(context: Context, flags: Int): PendingIntent? =
        PendingIntents.broadcastForClass(context, UserActivityReceiver::class.java, 0, flags)

    @SuppressLint("MissingPermission")
    override fun startActivityUpdates(context: Context): Boolean {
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
        client.requestActivityTransitionUpdates(ActivityTransitionRequest(transitions), intent)
        return true
    }

    @SuppressLint("MissingPermission")
    override fun stopActivityTransitionUpdates(context: Context): Boolean {
        val intent = pendingIntent(context, PendingIntent.FLAG_NO_CREATE) ?: return false
        client.removeActivityTransitionUpdates(intent)
        return true
    }

    private companion object {
        const val UPDATE_INTERVAL_MILLIS = 30_000L
    }
}
