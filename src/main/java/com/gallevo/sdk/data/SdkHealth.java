package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.AutoMode;
import com.gallevo.sdk.internal.BatteryOptimizationStatus;
import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.LocationServiceState;
import com.gallevo.sdk.internal.PermissionState;
import com.gallevo.sdk.internal.TriggerType;

/**
 * Snapshot of the SDK's health on the device, sent as analytics.
 */
public class SdkHealth extends DataPoint {
    public static final Creator<SdkHealth> CREATOR = new DataPointCreator<>(SdkHealth.class);

    public boolean isSetup;
    public AutoMode driveDetectionMode;
    public PermissionState locationPermission;
    public PermissionState activityPermission;
    public PermissionState backgroundRestriction;
    public LocationServiceState locationService;
    public boolean isBatterySaver;
    public boolean isMobileDataEnabled;
    public boolean isWifiScanning;
    public boolean isAirplaneMode;
    public int batteryLevel;
    public int bucketStatus;
    public boolean isNetworkReachable;
    public boolean isBluetoothEnabled;
    public boolean isAutoTrackingPaused;
    public boolean isPreciseLocationDisabled;
    public TriggerType sdkHealthReason;
    public BatteryOptimizationStatus batteryOptimizationStatus;
    public String osVersion;
    public String sdkVersion;

    public SdkHealth() {
    }

    /**
     * A fixed 97 for the whole snapshot, whatever the lengths of osVersion and sdkVersion; adding
     * a field does not change it unless this number is updated.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 89;
    }
}
