package com.gallevo.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.SetupAlarmManager;

/**
 * Target of the long setup alarm whose pending intent marks the SDK as set up (the platform drops
 * it when the app's data is cleared). When the alarm fires, it is set again and tracking is
 * brought back.
 */
public class SetupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        // Nothing happens when the SDK was never set up, and then the alarm is not set again.
        if (GallevoImpl2.isSdkSetup(appContext)) {
            // The alarm is set again before tracking is restored, so it is in place even if
            // restoring throws.
            SetupAlarmManager.scheduleSetupAlarm(appContext);
            GallevoImpl2.restoreTracking(appContext);
        }
    }
}
