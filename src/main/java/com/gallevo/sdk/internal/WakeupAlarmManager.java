/*
 * Manages one wakeup alarm that broadcasts to WakeupReceiver. setAlarm checks developer mode,
 * whether AndroidApiHelper allows drive detection, and whether a vehicle manager exists. From
 * these it either cancels the alarm or replaces it with a one-shot alarm 5 or 15 minutes ahead.
 * cancelAlarm builds the PendingIntent with the same arguments and takes the same lock, so a
 * cancel and a reschedule cannot interleave.
 */
package com.gallevo.sdk.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.receiver.WakeupReceiver;

public final class WakeupAlarmManager {

  private final Object lock = new Object();
  private static WakeupAlarmManager instance = null;

  private WakeupAlarmManager() { }

  public static WakeupAlarmManager getInstance() {
    if (instance == null) {
      instance = new WakeupAlarmManager();
    }
    return instance;
  }

  public final void setAlarm(final Context context) {
    final GallevoImpl2 analyticsHub = GallevoImpl2.getInstance(context);
    // Without a GallevoImpl2 instance, nothing is changed, not even an existing alarm.
    if (analyticsHub == null) {
      return;
    }
    final GallevoSharedPreferences prefs = GallevoSharedPreferences.getInstance(context);
    // Only whether a vehicle manager exists is checked here.
    final boolean hasDriverDrivingOnce = (analyticsHub.getVehicleManager() != null);
    final boolean isDeveloperMode = SdkConfigUtil.isDeveloperModeEnabled(prefs.getSdkConfig());

    // Cancels instead of scheduling when developer mode is off, drive detection is allowed and
    // there is no vehicle manager.
    if (!isDeveloperMode
        && AndroidApiHelper.isDriveDetectionAllowed()
        && !hasDriverDrivingOnce) {
      cancelAlarm(context);
      return;
    }

    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    int alarmTimeInterval;
    // Developer mode or a vehicle manager gives 300000 ms. The 900000 ms branch is reached only
    // with developer mode off, no vehicle manager and drive detection not allowed.
    if (isDeveloperMode) {
      alarmTimeInterval = 5 * 60 * 1000;
    } else if (hasDriverDrivingOnce) {
      alarmTimeInterval = 5 * 60 * 1000;
    } else {
      alarmTimeInterval = 15 * 60 * 1000;
    }

    synchronized (lock) {
      final PendingIntent pendingIntent = PendingIntents.broadcastForClass(
          context,
          WakeupReceiver.class,
          0,
          0);
      // Cancelling first makes each call replace the earlier alarm rather than add a second one.
      alarmManager.cancel(pendingIntent);
      final Boolean useExactAlarms = SdkConfigUtil.getConfigOrDefault(
          prefs.getSdkConfig()).useExactAlarmsAndroid;
      // Boolean.TRUE.equals treats a null config value as false.
      final boolean huaweiExactAlarm = DeviceManufacturerUtil.isHuawei() && Boolean.TRUE.equals(useExactAlarms);
      // No inexact alarm is set when exact alarms are enabled in config on these devices
      if (huaweiExactAlarm) {
        GallevoLogger.debug("WakeupAlarmManager", "setAlarm",
            "Exact alarms found to be enabled in config");
      } else {
        // One-shot alarm on the elapsed-realtime clock, which keeps counting during sleep and
        // wakes the device. It does not repeat, so another setAlarm call is needed to schedule the
        // next one.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + alarmTimeInterval, pendingIntent);
        GallevoLogger.debug("WakeupAlarmManager", "setAlarm",
            "Setting alarm for " + alarmTimeInterval);
      }
    }
  }

  public final void cancelAlarm(final Context context) {
    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    synchronized (lock) {
      GallevoLogger.debug("WakeupAlarmManager", "unsetAlarm", "Stopping alarm");
      alarmManager.cancel(PendingIntents.broadcastForClass(
          context,
          WakeupReceiver.class,
          0,
          0));
    }
  }
}
