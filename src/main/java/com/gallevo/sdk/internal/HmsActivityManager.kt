/*
 * Starts and stops activity recognition updates and activity transition updates through
 * HmsActivityService, behind the SensorLifecycle interface. Each kind of update has a flag that is
 * set only inside the provider's asynchronous success callback. A stop that runs before that
 * callback therefore takes the fallback path. The start methods check the activity recognition
 * permission first and return false without contacting the provider when it is missing.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.dataprovider.HmsActivityService

internal class HmsActivityManager(private val hmsActivityProvider: HmsActivityService) : SensorLifecycle {

  /**
   * Set true only by a successful start callback and never reset in this class, so after one
   * success every later stop or teardown goes to the provider.
   */
  private var activityUpdatesStarted = false
  private var transitionUpdatesStarted = false

  /**
   * Fallback for stop and teardown when no start was confirmed. It cancels whatever pending intent
   * the provider still holds for this context, or only logs if there is none.
   */
  private fun cancelPendingIntentIfExists(context: Context) {
    val pendingIntent = hmsActivityProvider.getPendingIntentIfExists(context)
    if (pendingIntent != null) {
      pendingIntent.cancel()
    } else {
      GallevoLogger.debugTagged("HmsActivityManager", "cancelPendingIntentIfExists",
          "No HMS activity pending intent found for cancelling updates.")
    }
  }

  override fun stopActivityUpdates(context: Context) {
    if (!activityUpdatesStarted) {
      cancelPendingIntentIfExists(context)
      return
    }

    // The result is only logged; activityUpdatesStarted stays true whether the stop succeeds or
    // fails.
    hmsActivityProvider.stopActivityUpdates(context) {
      if (it.isSuccess) {
        GallevoLogger.debugTagged("HmsActivityManager", "stopActivityUpdates\$lambda-1",
            "stopped HMS activity updates successfully")
      } else {
        GallevoLogger.debugTagged("HmsActivityManager", "stopActivityUpdates\$lambda-1",
            "failed to stop HMS activity updates ${it.errorMessage}")
      }
    }
  }

  /**
   * Uses the same guard as stopActivityUpdates, but asks the provider to tear updates down instead
   * of just stopping them.
   */
  override fun teardownActivityUpdates(context: Context) {
    if (!activityUpdatesStarted) {
      cancelPendingIntentIfExists(context)
      return
    }

    hmsActivityProvider.teardownActivityUpdates(context) {
      if (it.isSuccess) {
        GallevoLogger.debugTagged("HmsActivityManager", "teardownActivityUpdates\$lambda-4",
            "teardown HMS activity updates successful")
      } else {
        GallevoLogger.debugTagged("HmsActivityManager", "teardownActivityUpdates\$lambda-4",
            "failed to teardown HMS activity updates${it.errorMessage}")
      }
    }
  }

  override fun startActivityUpdates(context: Context): Boolean {
    if (!AndroidApiHelper.hasActivityRecognitionPermission(context)) {
      GallevoLogger.debugTagged("HmsActivityManager", "startActivityUpdates",
          "Activity permission denied, cannot start updates")
      return false
    }

    hmsActivityProvider.startActivityUpdates(context, 60) {
      if (it.isSuccess) {
        GallevoLogger.debugTagged("HmsActivityManager", "startActivityUpdates\$lambda-0",
            "started HMS activity updates successfully")
        activityUpdatesStarted = true
      } else {
        GallevoLogger.debugTagged("HmsActivityManager", "startActivityUpdates\$lambda-0",
            "failed to start HMS activity updates ${it.errorMessage}")
      }
    }

    // Returns false on every path; whether the start worked shows only through
    // activityUpdatesStarted once the callback runs.
    return false
  }

  override fun stopActivityTransitionUpdates(context: Context): Boolean {
    if (!transitionUpdatesStarted) {
      return false
    }
    // Cleared before the provider call, so it is false even if the stop then fails, and a second
    // call returns false without contacting the provider.
    transitionUpdatesStarted = false

    hmsActivityProvider.stopActivityTransitionUpdates(context) {
      if (it.isSuccess) {
        GallevoLogger.debugTagged("HmsActivityManager", "stopActivityTransitionUpdates\$lambda-3",
            "Stopped HMS activity conversion updates successfully")
      } else {
        GallevoLogger.debugTagged("HmsActivityManager", "stopActivityTransitionUpdates\$lambda-3",
            "Failed to stop HMS activity conversion updates ${it.errorMessage}")
      }
    }

    return true
  }

  override fun startActivityTransitionUpdates(context: Context): Boolean {
    if (!AndroidApiHelper.hasActivityRecognitionPermission(context)) {
      GallevoLogger.debugTagged("HmsActivityManager", "startActivityTransitionUpdates",
          "Activity permission denied, cannot start activity transition updates")
      return false
    }

    hmsActivityProvider.startActivityTransitionUpdates(context) {
      if (it.isSuccess) {
        transitionUpdatesStarted = true
        GallevoLogger.debugTagged("HmsActivityManager", "startActivityTransitionUpdates\$lambda-2",
            "Connected to HMS activity conversion updates successfully")
      } else {
        GallevoLogger.debugTagged("HmsActivityManager", "startActivityTransitionUpdates\$lambda-2",
            "Failed to start HMS activity conversion updates ${it.errorMessage}")
      }
    }

    // True means the request was sent, not that it succeeded; transitionUpdatesStarted is set
    // later, in the callback.
    return true
  }
}
