package com.lansalor.safe.dashboard.carSafety.gallevo

import android.app.NotificationManager
import android.content.Context

import com.lansalor.logger.ArloLog
import com.gallevo.sdk.GallevoIssueType

/**
 * Notifications shown to users based on zen warning messages
 */
object ZenWarningNotificationManager {

    private const val TAG = "ZenWarningNotificationManager"

    fun notifyPowerSaverModeEnabledWarning(notificationManager: NotificationManager, context: Context) {
        ArloLog.d(TAG, "Zen Settings Warning ${GallevoIssueType.POWER_SAVER_MODE_ENABLED.name}")

        // Same id as the power saver error, so the warning and the error replace each other; as
        // a warning it opens the app rather than the battery saver settings.
        val powerSaverModeNotification = NotificationUtility.createPSMEnabledNotification(context, false)
        notificationManager.notify(101, powerSaverModeNotification)
    }

    fun notifyBluetoothPermissionDeniedWarning() {
        ArloLog.d(TAG, "Zen Settings Warning ${GallevoIssueType.BLUETOOTH_PERMISSION_DENIED.name}")
    }

    fun notifyBluetoothDisabledWarning() {
        ArloLog.d(TAG, "Zen Settings Warning ${GallevoIssueType.BLUETOOTH_DISABLED.name}")
    }
}
