package com.gallevo.sdk.internal

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.PermissionChecker
import android.os.Build

import com.gallevo.sdk.GallevoDriveDetectionMode

import com.gallevo.sdk.database.GallevoSharedPreferences

import kotlin.jvm.JvmStatic

object AndroidApiHelper {
    /** Always true in this build. */
    @JvmStatic
    val isPermissionCheckEnabled: Boolean
        get() = true

    /** Always true in this build. */
    @JvmStatic
    val isLocationTrackingAllowed: Boolean
        get() = true

    /** Always true in this build. */
    @JvmStatic
    fun isDriveDetectionAllowed(): Boolean = true


    /** The API version of the current device */
    @JvmField
    val apiVersion = StringBuilder(android.os.Build.VERSION.SDK_INT.toString()).apply {
        // Release builds report "REL"; preview builds append the codename, giving e.g. "34
        // UpsideDownCake.1".
        val codeName = android.os.Build.VERSION.CODENAME
        if ("REL" != codeName) {
            append(" ").append(codeName)
            if (isForegroundServiceAllowed) {
                append(".").append(android.os.Build.VERSION.PREVIEW_SDK_INT)
            }
        }
    }.toString()

    @JvmStatic
    val isApi23OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= 23

    /**
     * Returns true if this device is running Android M (API 23) or newer, where overlay and
     * runtime permissions are granted at run time
     */
    @JvmStatic
    fun isApi23OrAbove(): Boolean = Build.VERSION.SDK_INT >= 23

    /**
     * Returns true if this device is running Android P or newer
     */
    @JvmStatic
    val isApi28OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= 28

    /**
     * Returns true if this device is running Android Q or newer
     */
    @JvmStatic
    val isApi29OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= 29

    /**
     * Returns true if this device is running Android S or newer
     */
    @JvmStatic
    val isApi31OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= 31

    /**
     * Returns true if this device is running Android VERSION_CODES.UPSIDE_DOWN_CAKE or newer
     */
    @JvmStatic
    val isApi34OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= 34

    /** Always true in this build. */
    @JvmStatic
    val isForegroundServiceAllowed: Boolean
        get() = true

    /**
     * Returns true on Android O (API 26) and newer, where background execution limits apply:
     * the SDK then keeps no sticky background service and relies on jobs, geofences and alarms.
     */
    @JvmStatic
    fun areTripsMostModeEnabled(): Boolean = Build.VERSION.SDK_INT >= 26

    /**
     * Starts the given service, as a foreground service where allowed.
     * Returns whether the service was started.
     */
    @JvmStatic
    fun startForegroundServiceSafely(context: Context, intent: Intent?): Boolean {
        // Returns false without trying to start anything when the manifest flag is off.
        if (!ManifestFlags.isForegroundEnabled(context)) {
            return false
        }

        try {
            // Any exception from starting the service is logged and reported as false rather than
            // thrown.
            if (isDriveDetectionAllowed() && Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
            return true
        } catch (e: Exception) {
            GallevoLogger.debug(
                "AndroidApiHelper",
                "startForegroundService",
                "Exception while trying to start the foreground service $e"
            )
            return false
        }
    }

    @JvmStatic
    fun hasDetectionPermissions(context: Context): Boolean {
        // With automatic detection on API 29+, background location is needed as well as fine
        // location; otherwise fine location alone is enough.
        return if (isApi29OrLater && GallevoSharedPreferences.getInstance(context).getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON) {
            (hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    && hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION))
        } else {
            hasFineLocationPermission(context)
        }
    }

    @JvmStatic
    fun hasFineLocationPermission(context: Context): Boolean {
        // Counts anything other than -1 as granted, unlike hasPermission which requires
        // PERMISSION_GRANTED.
        return PermissionChecker.PERMISSION_DENIED != PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @JvmStatic
    fun hasActivityRecognitionPermission(context: Context): Boolean {
        return if (isApi29OrLater) {
            hasPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
        } else {
            // Below API 29 the permission is only required when mobile services are available;
            // without them this returns true.
            !MobileServicesUtil.isHuaweiServicesAvailable(context) || hasPermission(
                context,
                "com.huawei.hms.permission.ACTIVITY_RECOGNITION"
            )
        }
    }

    @JvmStatic
    fun isBackgroundAccessAllowed(context: Context): Boolean {
        // API 31 and later use the modern Bluetooth permission check, older versions the legacy
        // one.
        val isAvailable = if (isApi31OrLater) {
             ModernBluetoothPermissions().isEnabled(context)
        } else {
            LegacyBluetoothPermissions().isEnabled(context)
        }
        return isAvailable
    }

    @JvmStatic
    fun isActivityAccessAllowed(context: Context): Boolean {
        val isAvailable = if (isApi31OrLater)
            ModernBluetoothPermissions().isSupported(context)
        else
            LegacyBluetoothPermissions().isSupported(context)
        return isAvailable
    }

    @JvmStatic
    fun hasPermission(context: Context?, permissionName: String?): Boolean {
        try {
            // A null context or permission name throws here, since only SecurityException is
            // caught.
            if (PermissionUtil.checkPermission(context!!, permissionName!!) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
        } catch (e: SecurityException) {
        }
        return false
    }
}
