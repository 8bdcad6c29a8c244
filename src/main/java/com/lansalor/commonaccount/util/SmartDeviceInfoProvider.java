package com.lansalor.commonaccount.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lansalor.commonaccount.CommonAccountManager;

/**
 * Identity of this device as the account API's x-user-device-* headers carry it.
 */
public final class SmartDeviceInfoProvider {

    private static final String DEVICE_TYPE = "android";

    private SmartDeviceInfoProvider() {
    }

    /**
     * The device's ANDROID_ID, or "" before CommonAccountManager.initialize has run.
     */
    public static String getDeviceId() {
        Context context = CommonAccountManager.getInstance().getAppContext();
        // A null context means initialize hasn't run. The settings lookup can also return null.
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null, so the header always gets a string.
        return id == null ? "" : id;
    }

    public static String getDeviceType() {
        return DEVICE_TYPE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
