/*
 * Maps the error and warning lists of a GallevoSettings object onto calls of
 * ZenErrorNotificationManager and ZenWarningNotificationManager, one call per matching entry. The
 * two functions are independent, so a caller wanting both kinds of notice must call each.
 * POWER_SAVER_MODE_ENABLED is mapped in both lists, so it can produce an error notice and a
 * warning notice at once.
 */
package com.lansalor.safe.dashboard.carSafety.gallevo

import android.app.NotificationManager
import android.content.Context
import com.gallevo.sdk.GallevoIssueType
import com.gallevo.sdk.GallevoSettings

/**
 * Turns each Gallevo settings issue into a user notification. Every error or warning in the list
 * is handled, so duplicate issue types raise duplicate notifications.
 */
object ZenErrorAndWarningHandler {
    /**
     * Entries are handled in list order, and an empty error list does nothing; only nine issue
     * types are mapped and the rest fall into the empty else branch.
     */
    fun handleGallevoErrors(gallevoSettings: GallevoSettings, notificationManager: NotificationManager, context: Context) {
        for (error in gallevoSettings.errors) {
            when (error.type) {
                GallevoIssueType.BACKGROUND_RESTRICTION_ENABLED -> {
                    ZenErrorNotificationManager.notifyBackgroundRestrictionEnabled(notificationManager, context)
                }
                GallevoIssueType.POWER_SAVER_MODE_ENABLED -> {
                    ZenErrorNotificationManager.notifyPowerSaverModeEnabled(notificationManager, context)
                }
                GallevoIssueType.LOCATION_PERMISSION_DENIED -> {
                    ZenErrorNotificationManager.notifyLocationPermissionDenied(context)
                }
                GallevoIssueType.OVERLAY_PERMISSION_DENIED -> {
                    ZenErrorNotificationManager.notifyOverlayPermissionDenied(notificationManager, context)
                }
                GallevoIssueType.ACTIVITY_RECOGNITION_PERMISSION_DENIED -> {
                    ZenErrorNotificationManager.notifyActivityRecognitionPermissionDenied(notificationManager, context)
                }
                GallevoIssueType.BATTERY_OPTIMIZATION_ENABLED -> {
                    // This branch, like the two Bluetooth warnings, passes neither the manager nor
                    // the context to its notifier.
                    ZenErrorNotificationManager.notifyBatteryOptimizationEnabled()
                }
                GallevoIssueType.AIRPLANE_MODE_ENABLED -> {
                    ZenErrorNotificationManager.notifyAirplaneModeEnabled(notificationManager, context)
                }
                GallevoIssueType.GOOGLE_PLAY_SETTINGS_ERROR -> {
                    // The Google Play and OnePlus branches also hand over the issue itself, so the
                    // notifier receives its details.
                    ZenErrorNotificationManager.notifyGooglePlaySettingsError(context, error, notificationManager)
                }
                GallevoIssueType.ONE_PLUS_DEEP_OPTIMIZATION -> {
                    ZenErrorNotificationManager.notifyOnePlusDeepOptimization(notificationManager, context, error)
                }
                else -> {
                    // Other issue types are ignored.
                }
            }
        }
    }

    /**
     * Only three warning types are matched; any other warning, or an empty list, produces no
     * notice.
     */
    fun handleGallevoWarnings(gallevoSettings: GallevoSettings, notificationManager: NotificationManager, context: Context) {
        for (warning in gallevoSettings.warnings) {
            if (warning.type == GallevoIssueType.POWER_SAVER_MODE_ENABLED) {
                ZenWarningNotificationManager.notifyPowerSaverModeEnabledWarning(notificationManager, context)
            } else if (warning.type == GallevoIssueType.BLUETOOTH_PERMISSION_DENIED) {
                ZenWarningNotificationManager.notifyBluetoothPermissionDeniedWarning()
            } else if (warning.type == GallevoIssueType.BLUETOOTH_DISABLED) {
                ZenWarningNotificationManager.notifyBluetoothDisabledWarning()
            }
        }
    }
}
