/*
 * Runnable that BaseSetupReceiver posts after an HmsActivityReceiver or UserActivityReceiver
 * broadcast; it reports SDK health data tagged with the ActivityRecognition trigger.
 */
package com.gallevo.sdk.receiver;

import android.content.Context;

import com.gallevo.sdk.internal.AnalyticsSender;
import com.gallevo.sdk.internal.TriggerType;

final class ActivityRecognitionTask implements Runnable {
    final Context context;

    ActivityRecognitionTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AnalyticsSender.collectSdkHealthData(context,
                TriggerType.ActivityRecognition);
    }
}
