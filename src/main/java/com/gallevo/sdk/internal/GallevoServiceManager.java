/*
 * Tracks whether the trip foreground service has been started, and starts, stops or re-arms it
 * through static methods that share two flags, serviceStarted and notificationEnabled.
 * startTripService builds the service intent from the notification provider class stored in
 * preferences; for command 5 it also attaches the provider's waiting-for-drive notification.
 * stopOrResetTripService either restarts with command 5 on an enabled Huawei device or does a
 * plain stop, and a plain stop also cancels the wakeup alarm. The file uploader service is
 * launched on its own, with an optional notification and no state tracking.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.GallevoNotificationContainer;
import com.gallevo.sdk.GallevoNotificationProvider;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.services.FileUploaderService;
import com.gallevo.sdk.services.TripService;

public final class GallevoServiceManager {
  private static final String TAG = "GallevoServiceManager";
  private static final String NOTIFICATION_ID = "gallevoNotificationId";
  private static final String NOTIFICATION = "gallevoNotification";
  /**
   * Cleared for the rest of the process once a provider fails to supply a usable waiting-for-drive
   * notification; nothing in this class sets it back to true.
   */
  static private boolean notificationEnabled = true;
  /**
   * Set only after a successful foreground start and cleared only in stopTripService.
   */
  static private boolean serviceStarted = false;

  public static boolean isServiceStarted() {
    return serviceStarted;
  }

  public static boolean isEnabled() {
    // Both conditions must hold, so a non-Huawei device is never enabled, and neither is a Huawei
    // device whose waiting notification was rejected.
    return (DeviceManufacturerUtil.isHuawei() && notificationEnabled);
  }

  /**
   * Does nothing unless a start has succeeded, so it never launches a service that was not already
   * recorded as running.
   */
  public static synchronized void restartIfStarted(Context context) {
    if (serviceStarted) {
      stopOrResetTripService(context);
    }
  }

  public static synchronized boolean startTripService(Context context, int calledFrom) {
    ThreadAssertions.assertOnMainThread();
    GallevoLogger.debugTagged(TAG, "startTripService",
        "Starting trip service with command %d", calledFrom);

    GallevoNotificationContainer gallevoNotificationContainer = null;

    Class notificationProviderClass =
        GallevoSharedPreferences.getInstance(context).getNotificationProviderClass();

    Intent intent = new Intent(context, TripService.class).putExtra("calledFrom", calledFrom);

    // Without a stored provider class, the method returns false and starts nothing, even though
    // the intent was already built.
    if (notificationProviderClass == null) {
      return false;
    }

    intent.putExtra("notificationProviderClassName", notificationProviderClass.getName());

    // Only command 5 runs this block. It works only on Huawei devices and must carry a
    // notification id and notification from the provider.
    if (calledFrom == 5) {
      if (!DeviceManufacturerUtil.isHuawei()) {
        return false;
      } else {
        Object providerInstance = null;
        try {
          // newInstance needs an accessible no-argument constructor. Its failures are swallowed,
          // so providerInstance stays null and is logged below.
          providerInstance = notificationProviderClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
          // A provider that cannot be instantiated is reported below.
        }
        GallevoNotificationProvider notificationProvider =
            (GallevoNotificationProvider) providerInstance;
        if (notificationProvider == null) {
          GallevoLogger.error(TAG,
              "getWaitingForDriveNotificationContainer",
              "Unable to instantiate GallevoNotificationProvider class");
        } else {
          gallevoNotificationContainer =
            notificationProvider.getWaitingForDriveNotificationContainer(context);
        }
        // An id of 0 counts as missing. Rejecting the container also clears notificationEnabled,
        // so later isEnabled calls return false and stopOrResetTripService falls back to a plain
        // stop.
        if (gallevoNotificationContainer == null ||
            gallevoNotificationContainer.getId() == 0 ||
            gallevoNotificationContainer.getNotification() == null) {
          GallevoLogger.error(TAG, "startTripService",
              "getWaitingForDriveNotificationContainer not implemented");
          notificationEnabled = false;
          return false;
        }
        intent.putExtra(NOTIFICATION_ID, gallevoNotificationContainer.getId());
        intent.putExtra(NOTIFICATION, gallevoNotificationContainer.getNotification());
      }
    }

    if (!AndroidApiHelper.startForegroundServiceSafely(context, intent)) {
      GallevoLogger.debugTagged(TAG, "startTripService", "The trip service start failed.");
      return false;
    }
    // Only a successful foreground start marks the service as running; stopTripService and
    // restartIfStarted both depend on this flag.
    serviceStarted = true;
    return true;
  }

  private static void stopTripService(Context context) {
    // A stop with no recorded start returns before touching the service or the wakeup alarm.
    if (!serviceStarted) {
      GallevoLogger.debugTagged(TAG, "stopTripService",
          "No trip service running. stopTripService() is a no-op.");
      return;
    }
    GallevoLogger.debugTagged(TAG, "stopTripService", "Stopping the trip service.");
    context.stopService(new Intent(context, TripService.class));

    // The alarm is cancelled after the service stop request; then the flag and TripService's
    // foreground state are reset.
    WakeupAlarmManager.getInstance().cancelAlarm(context);

    serviceStarted = false;
    TripService.resetForeground();
  }

  public static void startFileUploaderService(Context context,
                                              int calledFrom,
                                              GallevoNotificationContainer gallevoNotificationContainer) {
    GallevoLogger.debugTagged(TAG,
        "startFileUploaderService",
        "Starting FileUploader service for file upload");
    Intent intent = new Intent(context, FileUploaderService.class)
        .putExtra("calledFrom", calledFrom);
    if (gallevoNotificationContainer != null) {
      intent.putExtra(NOTIFICATION_ID, gallevoNotificationContainer.getId());
      intent.putExtra(NOTIFICATION, gallevoNotificationContainer.getNotification());
    }
    // The start result is ignored and serviceStarted is untouched, so this service stays outside
    // the trip service bookkeeping.
    AndroidApiHelper.startForegroundServiceSafely(context, intent);
  }

  /**
   * On an enabled Huawei device, first tries to keep the service in waiting mode; it stops only if
   * that start fails. A null GallevoImpl2 leaves the service untouched.
   */
  public static void stopOrResetTripService(Context context) {
    if (isEnabled()) {
      GallevoImpl2 gallevo = GallevoImpl2.getInstance(context);
      if (gallevo != null) {
        if (!gallevo.startPlatformService(context, 5)) {
          GallevoLogger.debugTagged(TAG,
              "stopOrResetTripService",
              "Persistent service could not start with command: 5");
          GallevoServiceManager.stopTripService(context);
        } else {
          GallevoLogger.debugTagged(TAG,
              "stopOrResetTripService",
              "Persistent service started successfully with command: 5");
        }
      }
    } else {
      GallevoServiceManager.stopTripService(context);
    }
  }
}
