package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.cdetectorlib.CSensors;

/**
 * Tells the detector library which sensors this device has, as reported by DeviceInfo.
 */
public final class AndroidSensors extends CSensors {
    public AndroidSensors(Context context) {
        DeviceInfo appInfo = DeviceInfo.create(context);
        setHasAccelerometer(appInfo.hasAccelerometer());
        setHasGps(appInfo.hasGps());
        setHasGravity(appInfo.hasGravity());
        setHasGyroscope(appInfo.hasGyroscope());
        setHasMagnetometer(appInfo.hasMagnetometer());
        setHasProximity(appInfo.hasProximity());
    }
}
