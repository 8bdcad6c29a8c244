/*
 * Schedules one far-future broadcast to SetupReceiver, first cancelling any alarm already set for
 * the same PendingIntent so repeated calls keep only one.
 */
package com.gallevo.sdk.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.gallevo.sdk.receiver.SetupReceiver;

public final class SetupAlarmManager {
  private static final String TAG = "SetupAlarmManager";

  public static void scheduleSetupAlarm(Context context) {
    AlarmManager alarmManager =
        (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pendingIntent =
        PendingIntents.broadcastForClass(context, SetupReceiver.class,
            0, 0);
    alarmManager.cancel(pendingIntent);
    // 365*24*60*60 = 31,536,000 still fits in an int; the final 1000L makes the product a long,
    // 31,536,000,000 ms.
    long delay = 365 * 24 * 60 * 60 * 1000L;
    // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the device when
    // the alarm fires.
    alarmManager.set(AlarmManager.ELAPSED_REALTIME,
        SystemClock.elapsedRealtime() + delay,
        pendingIntent);
    GallevoLogger.debugTagged(TAG, "setAlarm", "Setting setupAlarm for 31536000 secs");
  }
}
