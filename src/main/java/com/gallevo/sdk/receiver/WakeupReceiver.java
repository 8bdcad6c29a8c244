package com.gallevo.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.WakeupAlarmManager;
import com.gallevo.sdk.internal.ZdHandlers;

/**
 * Target of the wakeup alarm: brings tracking back if the process was stopped and sets the next
 * alarm.
 */
public class WakeupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        // Restoring runs on the receiver's thread. Only setting the next alarm is posted to the
        // SDK thread.
        GallevoImpl2.restoreTracking(appContext);
        // The next alarm is set on every wakeup, whether or not tracking was restored.
        ZdHandlers.postWithContext(appContext, new Runnable() {
            @Override
            public void run() {
                WakeupAlarmManager.getInstance().setAlarm(appContext);
            }
        });
    }
}
