package com.gallevo.sdk.receiver;

import android.content.Context;

import com.gallevo.sdk.internal.AnalyticsSender;
import com.gallevo.sdk.internal.TriggerType;

/**
 * Posted only for the geofence receiver. It sends a single analytics trigger.
 */
final class GeofenceBreachTask implements Runnable {
    final Context context;

    GeofenceBreachTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AnalyticsSender.collectSdkHealthData(context,
                TriggerType.GeofenceBreach);
    }
}
