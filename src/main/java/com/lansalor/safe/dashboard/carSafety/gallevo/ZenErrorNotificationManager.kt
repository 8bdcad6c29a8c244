/*
 * Posts system notifications for individual Gallevo settings errors, with one method per
 * GallevoIssueType. Each method first logs the issue type's name. Most then build a notification
 * through NotificationUtility and post it with the given NotificationManager under a fixed id, so
 * a repeated error replaces its earlier notification instead of adding another.
 * notifyLocationPermissionDenied hands off to a new ZenNotificationHandler instead. The two
 * methods that take a GallevoSettingError first cast it to the subtype they read. The object keeps
 * no state between calls.
 */
package com.lansalor.safe.dashboard.carSafety.gallevo

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build

import com.lansalor.logger.ArloLog
import com.lansalor.safe.notifications.zen.ZenNotificationHandler
import com.gallevo.sdk.GooglePlaySettingsError
import com.gallevo.sdk.GallevoIssueType
import com.gallevo.sdk.GallevoResolvableError
import com.gallevo.sdk.GallevoSettingError

/**
 * Notifications shown to users based on zen error messages
 */
object ZenErrorNotificationManager {

    private const val TAG = "ZenErrorNotificationManager"

    fun notifyOnePlusDeepOptimization(notificationManager: NotificationManager, context: Context, error: GallevoSettingError?) {

        // Notify OnePlus users to turn off the deep sleep optimization.
        ArloLog.d(TAG, "Zen Settings Error ${GallevoIssueType.ONE_PLUS_DEEP_OPTIMIZATION.name}")
        // The unchecked cast throws ClassCastException when error is null or is not a
        // GallevoResolvableError, so callers must pass only the resolvable error for this issue
        // type.
        val onePlusDeepOptimization: GallevoResolvableError = error as GallevoResolvableError
        // The intent comes from the SDK's error object and is passed as-is to the notification
        // builder, so what tapping the notification opens is decided by the SDK.
        val navigableIntent: Intent = onePlusDeepOptimization.navigableIntent
        val onePlusDeepOptimizationNotification = NotificationUtility.getOnePlusDeepOptimizationEnabledNotification(context, navigableIntent)
        // Id 109 is used only here, so posting this again replaces the previous notification for
        // this issue and leaves the other error notifications in place.
        notificationManager.notify(109, onePlusDeepOptimizationNotification)
    }

    // TODO: This is not implemented yet
    fun notifyBatteryOptimizationEnabled() {
        ArloLog.d(TAG, "Zen Settings Error ${GallevoIssueType.BATTERY_OPTIMIZATION_ENABLED.name}")
    }

    fun notifyOverlayPermissionDenied(notificationManager: NotificationManager, context: Context) {
        ArloLog.d(TAG, "Zen Settings Error ${GallevoIssueType.OVERLAY_PERMISSION_DENIED.name}")

        val overlayPermissionDeniedNotification = NotificationUtility.createOverlayPermissionDeniedNotification(context)
        // The methods here use ids 101, 102, 105, 106, 107, 109 and 110, one per issue type, so
        // several different settings errors can be shown at the same time.
        notificationManager.notify(107, overlayPermissionDeniedNotification)
    }

    fun notifyActivityRecognitionPermissionDenied(notificationManager: NotificationManager, context: Context) {
        ArloLog.d(TAG, "Zen Settings Error ${GallevoIssueType.ACTIVITY_RECOGNITION_PERMISSION_DENIED.name}")

        val activityPermissionDenied = NotificationUtility.createActivityPermissionDeniedNotification(context)
        notificationManager.notify(106, activityPermissionDenied)
    }

    fun notifyAirplaneModeEnabled(notificationManager: NotificationManager, context: Context) {
        ArloLog.d(TAG, "Zen Settings Error ${GallevoIssueType.AIRPLANE_MODE_ENABLED.name}")

        val airplaneModeNotification = NotificationUtility.createAirplaneModeNotification(context)
        notificationManager.notify(110, airplaneModeNotification)
    }

    /**
     * Takes no NotificationManager, because posting and choosing the notification id are left to
     * ZenNotificationHandler rather than done here.
     */
    fun notifyLocationPermissionDenied(context: Context) {
        ArloLog.d(TAG, "Zen Settings Error ${GallevoIssueType.LOCATION_PERMISSION_DENIED.name}")

        ZenNotificationHandler().setLocationPermissionNotification(context)
    }

    fun notifyGooglePlaySettingsError(context: Context, error: GallevoSettingError?, notificationManager: NotificationManager) {
        ArloLog.d(TAG, "Zen Settings Error ${GallevoIssueType.GOOGLE_PLAY_SETTINGS_ERROR.name}")

        // The cast throws ClassCastException on a null error or any other GallevoSettingError
        // subtype.
        val googlePlaySettingsError = error as GooglePlaySettingsError
        val googlePlaySettingsResult = googlePlaySettingsError.googlePlaySettingsResult
        val googlePlaySettingsNotification = NotificationUtility.createGooglePlaySettingsNotification(context, googlePlaySettingsResult)

        // When the builder returns null, nothing is posted, and any notification already showing
        // under id 105 stays as it was.
        googlePlaySettingsNotification?.let { notification ->
            notificationManager.notify(105, notification)
        }
    }

    fun notifyBackgroundRestrictionEnabled(notificationManager: NotificationManager, context: Context) {
        ArloLog.d(TAG, "Zen Settings Error ${GallevoIssueType.BACKGROUND_RESTRICTION_ENABLED.name}")

        // Below Android 9 (API level 28) this method only logs, and no notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val backgroundRestrictedNotification = NotificationUtility.createBackgroundRestrictedNotification(context)
            notificationManager.notify(102, backgroundRestrictedNotification)
        }
    }

    fun notifyPowerSaverModeEnabled(notificationManager: NotificationManager, context: Context) {
        ArloLog.d(TAG, "Zen Settings Error ${GallevoIssueType.POWER_SAVER_MODE_ENABLED.name}")

        val powerSaverModeNotification = NotificationUtility.createPSMEnabledNotification(context, true)
        notificationManager.notify(101, powerSaverModeNotification)
    }
}
