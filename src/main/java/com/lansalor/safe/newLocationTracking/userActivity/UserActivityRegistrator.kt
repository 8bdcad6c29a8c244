/*
 * Connects activity-recognition updates to the app. register creates a
 * UserActivityBroadcastReceiver and registers it for the transition action. When permission
 * allows, it also asks the recognition client to send transitions through a broadcast
 * PendingIntent carrying that same action. Detected activities go from the receiver through an
 * anonymous notifier into the shared UserActivityRepo, and the two callbacks are handed to the
 * receiver. unregister undoes both steps and clears the stored receiver and intent, so register
 * can run again afterwards. Because these fields belong to this instance, unregister has to be
 * called on the same instance.
 */
package com.lansalor.safe.newLocationTracking.userActivity

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.lansalor.data.datasources.local.DebugPreferenceManager
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.logger.ArloLog
import com.lansalor.safe.newLocationTracking.broadcastReceiver.UserActivityBroadcastReceiver
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient

/**
 * Each collaborator can be passed in; the defaults build new objects or fetch app-wide ones from
 * the context.
 */
class UserActivityRegistrator(
    context: Context,
    private val recognitionClient: ActivityRecognitionClient = ActivityRecognition.getClient(context),
    private val requestProvider: UserActivityRequestProvider = UserActivityRequestProvider(),
    private val debugPreferenceManager: DebugPreferenceManager = DebugPreferenceManager.getInstance(
        context
    ),
    private val userActivityRepo: UserActivityRepo = UserActivityRepo.getInstance(),
    private val logger: UserActivityLogger = UserActivityLogger(),
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()
) {

    /**
     * Kept so unregister can remove the same intent from the recognition client; it stays null
     * when updates were not requested.
     */
    private var activityRecognitionPendingIntent: PendingIntent? = null
    /**
     * A non-null value marks this instance as registered.
     */
    private var userActivityBroadcastReceiver: UserActivityBroadcastReceiver? = null

    fun register(
        context: Context,
        onNewUserActivityType: (Int) -> Unit,
        onNewDuration: (Long) -> Unit
    ) {
        // A second register without an unregister in between does nothing, so the callbacks from
        // the first call stay in force.
        if (userActivityBroadcastReceiver != null) {
            ArloLog.d(tag = TAG, "$this user activity receiver already registered")
            return
        }

        // Each detected activity is written to the shared repo, whose setter narrows the value and
        // keeps the previous one.
        val userActivityNotifier = object : UserActivityNotifier {
            override fun setDetectedActivity(newActivity: Int) {
                userActivityRepo
                    .currentDetectedActivity = newActivity
            }
        }

        userActivityBroadcastReceiver = UserActivityBroadcastReceiver(
            debugPreferenceManager,
            logger,
            userActivityNotifier,
            onNewDuration,
            onNewUserActivityType
        )

        ArloLog.d(tag = TAG, "UserActivityRegistrator registering a receiver to $context!")
        // This action must match the one in getPendingIntent, or transitions sent by the
        // recognition client would not reach this receiver.
        val intentFilter = IntentFilter(
            "com.lansalor.safe.new_location_tracking.broadcast_receiver.ACTION_PROCESS_ACTIVITY_TRANSITIONS"
        )
        // Android 13 (API 33) and later take an export flag. Not exported means only broadcasts
        // from this app reach the receiver, and that includes the PendingIntent this app creates
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                userActivityBroadcastReceiver, intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(userActivityBroadcastReceiver, intentFilter)
        }
        exceptionReporter.logMessage(
            "$this Registered UserActivityBroadcastReceiver to $context"
        )

        // Below Android 10 (API 29) no runtime permission is checked. On 10 and later, a missing
        // grant skips the update request, but the receiver stays registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACTIVITY_RECOGNITION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ArloLog.w(tag = TAG, "Activity recognition permission not granted")
            exceptionReporter.logMessage("$this Activity recognition permission not granted")
        } else {
            // The intent is stored before the request so that unregister can remove the same
            // updates later.
            activityRecognitionPendingIntent = getPendingIntent(context)
            // The request asks for enter and exit transitions of six activity types, built by
            // UserActivityRequestProvider.
            recognitionClient.requestActivityTransitionUpdates(
                requestProvider.getActivityTransitionRequest(),
                activityRecognitionPendingIntent!!
            )
        }
        ArloLog.d(tag = TAG, "user activity registration completed")
    }

    fun unregister(context: Context) {
        // Without the permission the removal call is skipped; the stored intent is cleared either
        // way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACTIVITY_RECOGNITION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // no permission granted, nothing to do
        } else if (activityRecognitionPendingIntent != null) {
            recognitionClient.removeActivityTransitionUpdates(activityRecognitionPendingIntent!!)
        }
        activityRecognitionPendingIntent = null
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so it is called only while one is held. The context should be the one used
        // in register.
        if (userActivityBroadcastReceiver != null) {
            context.unregisterReceiver(userActivityBroadcastReceiver)
            exceptionReporter.logMessage(
                "$this Unregistered UserActivityBroadcastReceiver from $context"
            )
            ArloLog.d(
                tag = TAG,
                " $this Unregistered UserActivityBroadcastReceiver from $context"
            )
        }
        userActivityBroadcastReceiver = null
        ArloLog.d(tag = TAG, "user activity unregistered")
    }

    /**
     * Request code 0 with the same action and package yields the same PendingIntent on every call.
     * FLAG_MUTABLE lets the recognition client add its transition results to the intent when it
     * fires.
     */
    private fun getPendingIntent(
        context: Context
    ): PendingIntent {
        return PendingIntent.getBroadcast(
            context,
            0,
            Intent(
                "com.lansalor.safe.new_location_tracking.broadcast_receiver.ACTION_PROCESS_ACTIVITY_TRANSITIONS"
            ).setPackage(context.packageName),
            PendingIntent.FLAG_MUTABLE
        )

    }

    companion object {
        private const val TAG = "UserActivityRegistrator"
    }
}
