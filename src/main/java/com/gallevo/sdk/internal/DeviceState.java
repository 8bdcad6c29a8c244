/*
 * Takes a snapshot of connectivity, charging and two stored timestamps, so that later upload and
 * replay decisions can read one consistent state. capture fills the fields from the network
 * utility, shared preferences and the sticky battery broadcast. toString renders the snapshot for
 * the debug log.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.util.Locale;

// relevant state of the device currently
public final class DeviceState {
    boolean wifiConnected;
    public boolean networkAvailable;
    boolean charging;
    /**
     * -1 means no timestamp is stored; toString treats only values of zero or more as set.
     */
    long debugValue = -1L;
    long feedbackValue = -1L;

    static DeviceState capture(Context context, UploadSdkConfig uploadSdkConfig) {
        DeviceState result = new DeviceState();
        result.wifiConnected = NetworkUtil.isUnmetered(context);
        result.networkAvailable = NetworkUtil.isNetworkConnected(context);

        GallevoSharedPreferences database = GallevoSharedPreferences.getInstance(context);

        Long debugTimestamp = database.getDebugTimestamp();
        result.debugValue = (debugTimestamp == null) ? -1 : debugTimestamp;

        // charging over AC or USB
        boolean powerCharging;
        try {
            // Registering a null receiver returns the last sticky battery intent without
            // subscribing to further updates.
            Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                // A missing extra yields -1, which counts as not charging.
                int plugged = intent.getIntExtra("plugged", -1);
                powerCharging = plugged == 1 || plugged == 2;
            } else {
                powerCharging = "android.intent.action.ACTION_POWER_CONNECTED".equals(intent.getAction());
            }
        } catch (IllegalStateException e) {
            GallevoLogger.error("BatteryUtility", "isPowerCharging", "An error occurred getting battery state.", e);
            powerCharging = false;
        }
        result.charging = powerCharging;

        Long feedbackTimestamp = null;
        // The feedback timestamp is read only when the upload config asks for raw data on
        // feedback; otherwise feedbackValue stays -1.
        if (uploadSdkConfig.uploadRawDataOnFeedback == Boolean.TRUE) {
            feedbackTimestamp = database.getFeedbackTimestamp();
        }
        result.feedbackValue = (feedbackTimestamp == null) ? -1 : feedbackTimestamp;

        GallevoLogger.debug("DeviceState", "getState", "Device state %s",
                result.toString());
        return result;
    }

    @Override
    public final String toString() {
        return String.format(
                Locale.US,
                "%s, %s, %s, %s, %s",
                this.networkAvailable ? "n/w" : "no n/w",
                this.wifiConnected ? "wifi" : "no wifi",
                this.charging ? "charging" : "no charging",
                (this.debugValue >= 0) ? "debug " + this.debugValue : " no debug",
                (this.feedbackValue >= 0) ? "feedback " + this.feedbackValue : " no feedback");
    }
}
