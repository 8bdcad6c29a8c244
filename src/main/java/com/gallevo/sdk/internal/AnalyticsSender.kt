/*
 * Takes a snapshot of device and SDK state (permissions, location services, power, network,
 * standby bucket, tracking pause) as an SdkHealth point and saves it to DataStore.
 * collectSdkHealthIfDue throttles collection by the configured interval against the last stored
 * health timestamp, then delegates to collectSdkHealthData. Both return at once when the SDK
 * config yields no interval. The last-health timestamp is advanced only after a point is actually
 * saved. Both entry points are @Synchronized on this single object, so a due check and a
 * collection from different threads run one at a time.
 */
package com.gallevo.sdk.internal

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_WIFI_STATE
import android.app.usage.UsageStatsManager
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.gallevo.sdk.GallevoDriveDetectionMode
import com.gallevo.sdk.data.SdkHealth
import com.gallevo.sdk.database.GallevoSharedPreferences
import java.util.concurrent.TimeUnit
import kotlin.math.max
import com.gallevo.sdk.internal.PowerStateUtil.isPowerSaveEnabled
import com.gallevo.sdk.internal.PowerStateUtil.isBackgroundRestricted
import com.gallevo.sdk.internal.NetworkUtil.isNetworkConnected
import com.gallevo.sdk.internal.NetworkUtil.isUnmetered
import com.gallevo.sdk.internal.NetworkUtil.isWifiEnabled
import com.gallevo.sdk.internal.BluetoothUtil.isBluetoothEnabled
import com.gallevo.sdk.internal.SdkConfigUtil.getIntervalSeconds
import com.gallevo.sdk.internal.BleUtil.isLocationEnabled

object AnalyticsSender {

    private const val TAG = "SdkHealthUtil"

    @Synchronized
    @JvmStatic
    fun collectSdkHealthData(context: Context, sdkHealthReason: TriggerType) {
        GallevoLogger.debugTagged(TAG, "collectSdkHealthData", "Collecting SdkHealth point on: ${sdkHealthReason.name}")
        val sharedPreferences = GallevoSharedPreferences.getInstance(context)
        // A null interval switches health collection off entirely, so even a direct call that
        // skips the due check saves nothing.
        val intervalSeconds = getIntervalSeconds(sharedPreferences.getSdkConfig())
        if (intervalSeconds == null) return

        val sdkHealth = SdkHealth()
        val sharedPreference = GallevoSharedPreferences.getInstance(context)
        // The point's timestamp is read before the readings are gathered, while the stored
        // last-health timestamp is read again after the save.
        sdkHealth.timestamp = Clock.currentTimeMillis()
        sdkHealth.isSetup = GallevoImpl2.isSdkSetup(context)

        // Teardown points always report not set up, whatever GallevoImpl2 says while teardown is
        // still running.
        if (sdkHealthReason == TriggerType.Teardown) {
            sdkHealth.isSetup = false
        }

        val driveDetectionMode = synchronized(sharedPreference) {
            sharedPreference.getGallevoConfiguration()?.gallevoDriveDetectionMode
        }
        // A missing configuration or an unmapped mode reports AutoOn; INSURANCE is reported the
        // same as AUTO_OFF.
        sdkHealth.driveDetectionMode = when (driveDetectionMode) {
            GallevoDriveDetectionMode.AUTO_ON -> AutoMode.AutoOn
            GallevoDriveDetectionMode.AUTO_OFF, GallevoDriveDetectionMode.INSURANCE -> AutoMode.AutoOff
            else -> AutoMode.AutoOn
        }

        // From API 29 background location is a separate grant: fine plus background gives Always,
        // fine alone gives WhileUsing. Earlier, fine alone gives Always. Coarse-only access gives
        // Deny on every API level.
        sdkHealth.locationPermission = when {
            AndroidApiHelper.isApi29OrLater -> when {
                AndroidApiHelper.hasPermission(context, ACCESS_FINE_LOCATION) -> {
                    when {
                        AndroidApiHelper.hasPermission(context, ACCESS_BACKGROUND_LOCATION) -> PermissionState.Always
                        else -> PermissionState.WhileUsing
                    }
                }
                else -> PermissionState.Deny
            }
            else -> when {
                AndroidApiHelper.hasPermission(context, ACCESS_FINE_LOCATION) -> {
                    PermissionState.Always
                }
                else -> PermissionState.Deny
            }
        }

        sdkHealth.activityPermission = when {
            AndroidApiHelper.hasActivityRecognitionPermission(context) -> PermissionState.Always
            else -> PermissionState.Deny
        }


        sdkHealth.backgroundRestriction = when {
            isBackgroundRestricted(context) -> PermissionState.Always
            else -> PermissionState.Deny
        }
        // LocationManager.isLocationEnabled exists only from API 28; older devices use the helper,
        // and a false result there is reported as HighAccuracyOff rather than Off.
        sdkHealth.locationService = when {
            AndroidApiHelper.isApi28OrLater -> when {
                (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled -> LocationServiceState.On
                else -> LocationServiceState.Off
            }
            else -> when {
                isLocationEnabled(context) -> LocationServiceState.On
                else -> LocationServiceState.HighAccuracyOff
            }
        }
        sdkHealth.isBatterySaver = isPowerSaveEnabled(context)
        // Mobile data is inferred, not queried: connected and not unmetered. A device on unmetered
        // Wi-Fi reports false even with mobile data switched on.
        sdkHealth.isMobileDataEnabled = isNetworkConnected(context) && !isUnmetered(context)
        // Scan-always availability is read only when ACCESS_WIFI_STATE is granted; either it or
        // Wi-Fi being enabled makes this true.
        sdkHealth.isWifiScanning =
            if (AndroidApiHelper.hasPermission(context, ACCESS_WIFI_STATE)) {
                (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isScanAlwaysAvailable
            } else {
                false
            } || isWifiEnabled(context)
        sdkHealth.isAirplaneMode =
            Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
        // Negative capacity readings are clamped, so a reading of -5 is stored as 0.
        sdkHealth.batteryLevel =
            max(0, (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY))
        // appStandbyBucket needs API 28; below that bucketStatus keeps whatever default SdkHealth
        // gives it.
        if (Build.VERSION.SDK_INT >= 28) {
            sdkHealth.bucketStatus = (context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).appStandbyBucket
        }
        sdkHealth.isNetworkReachable = isNetworkConnected(context)
        sdkHealth.isBluetoothEnabled = isBluetoothEnabled(context)
        sdkHealth.isAutoTrackingPaused = AutoTrackingController.isAutoTripTrackingPaused(context)
        // True only on API 31+ when coarse and background are granted but fine is not, the state
        // where the user picked approximate location.
        sdkHealth.isPreciseLocationDisabled =
            if (
                AndroidApiHelper.isApi31OrLater &&
                AndroidApiHelper.hasPermission(context, ACCESS_FINE_LOCATION).not() &&
                AndroidApiHelper.hasPermission(context, ACCESS_COARSE_LOCATION) &&
                AndroidApiHelper.hasPermission(context, ACCESS_BACKGROUND_LOCATION)
            ) true else false
        sdkHealth.sdkHealthReason = sdkHealthReason


        sdkHealth.batteryOptimizationStatus = getBatteryOptimizationStatus(context)
        sdkHealth.osVersion = AndroidApiHelper.apiVersion
        sdkHealth.sdkVersion = SdkUtils.getSdkVersion()


        val dataStore = DataStore.getInstance()
        // Without a DataStore instance the point is dropped and the last timestamp stays
        // unchanged, so the next due check will try again.
        if (dataStore != null) {
            dataStore.save(sdkHealth)
            GallevoLogger.debugTagged(TAG, "collectSdkHealthData", "SdkHealth point saved, point: $sdkHealth")

            sharedPreferences.setLastSdkHealthTimestamp(Clock.currentTimeMillis())
        }


    }

    /**
     * Example: interval 3600 s is 3,600,000 ms; last point at 1,000,000 and now 2,000,000 gives
     * 1,000,000 ms elapsed, so nothing is collected.
     */
    @Synchronized
    @JvmStatic
    fun collectSdkHealthIfDue(context: Context, sdkHealthReason: TriggerType) {
        val sharedPreferences = GallevoSharedPreferences.getInstance(context)
        val intervalSeconds = getIntervalSeconds(sharedPreferences.getSdkConfig())
        if (intervalSeconds == null) return
        val lastSdkHealthTimestamp = sharedPreferences.getLastSdkHealthTimestamp()

        val currentTimestamp = Clock.currentTimeMillis()
        // If the clock moves backwards the difference is negative, which also counts as not due.
        val timeSinceUpdateInMillis = (currentTimestamp - lastSdkHealthTimestamp)
        if (timeSinceUpdateInMillis < TimeUnit.SECONDS.toMillis(intervalSeconds.toLong())) return

        collectSdkHealthData(context, sdkHealthReason)
    }

    /**
     * Returns Unknown below API 23 or when the PowerManager call throws; being exempt from battery
     * optimizations maps to Disabled, otherwise Enabled.
     */
    private fun getBatteryOptimizationStatus(context: Context): BatteryOptimizationStatus {
        var status = BatteryOptimizationStatus.Unknown
        if (AndroidApiHelper.isApi23OrLater) {
            try {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                status = if (powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
                    BatteryOptimizationStatus.Disabled
                } else {
                    BatteryOptimizationStatus.Enabled
                }
            } catch (e: Exception) {
                GallevoLogger.debugTagged(TAG, "getBatteryOptimizationStatus", "Battery optimization exception $e")
            }
        }
        return status
    }

}
