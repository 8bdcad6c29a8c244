/*
 * Handles recognized activity updates: it checks whether automatic drive detection is on, sends an
 * activity as a local broadcast, and stores the latest activity in the SDK data store on the SDK
 * looper thread.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.gallevo.sdk.GallevoDriveDetectionMode
import com.gallevo.sdk.data.RecognizedActivity
import com.gallevo.sdk.database.GallevoSharedPreferences

internal object DriveDetection {
    @JvmStatic
    fun isAutoDetectEnabled(
        preferences: GallevoSharedPreferences,
    ): Boolean {
        // Returns true only when the stored mode is AUTO_ON and the stored SDK config contains the
        // Default detection source; if either check fails, the result is false.
        return preferences.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON &&
            SdkConfigUtil.containsSource(preferences.getSdkConfig(), DetectionSetting.Default)
    }

    private fun storeRecognizedActivity(
        context: Context,
        currentActivity: RecognizedActivity,
    ) {
        // Nothing is stored when there is no GallevoImpl2 instance or data store; otherwise the
        // activity is saved and activityUpdated is set to true.
        GallevoImpl2.getInstance(context)?.run {
            dataStore?.lastActivity = currentActivity
            dataStore?.activityUpdated = true
        }
    }

    @JvmStatic
    fun broadcastRecognizedActivity(
        context: Context,
        activity: RecognizedActivity,
    ) {
        // Sent through LocalBroadcastManager, so only receivers registered for this action inside
        // the app process get it.
        Intent("com.gallevo.sdk.RecognizedActivity")
            .putExtra("DATA_POINT_EXTRA_KEY", activity)
            .let { LocalBroadcastManager.getInstance(context).sendBroadcast(it) }
    }

    // stores directly when already on the SDK looper, otherwise posts to it
    @JvmStatic
    fun handleRecognizedActivity(
        context: Context,
        currentActivity: RecognizedActivity,
    ) {
        // Comparing loopers lets a caller already on the SDK handler's thread store synchronously,
        // while calls from other threads have the write queued onto that thread.
        if (Looper.myLooper() == ZdHandlers.getLooper()) {
            storeRecognizedActivity(context, currentActivity)
        } else {
            ZdHandlers.postWithContext(context) { storeRecognizedActivity(context, currentActivity) }
        }
    }
}
