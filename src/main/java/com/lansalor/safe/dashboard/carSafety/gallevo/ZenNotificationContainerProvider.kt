/*
 * Builds the debug foreground-notification container for Gallevo, using the waiting-for-drive
 * text. It uses the same notification id as the containers from ZenNotificationProvider.
 */
package com.lansalor.safe.dashboard.carSafety.gallevo

import android.content.Context

import com.lansalor.safe.R
import com.lansalor.safe.notifications.zen.ZenNotificationHandler
import com.gallevo.sdk.GallevoNotificationContainer

/**
 * Provides the debug notification container for the Gallevo foreground notification.
 */
class ZenNotificationContainerProvider {
    companion object{
        fun getZenDebugNotificationContainer(context: Context): GallevoNotificationContainer {
            val galleVoNotificationHandler = ZenNotificationHandler()
            // Because the id is shared, this notification takes the same slot as those drive-state
            // notifications instead of appearing next to them.
            return GallevoNotificationContainer(ZenNotificationProvider.FOREGROUND_MODE_NOTIFICATION_ID,
                galleVoNotificationHandler.getGalleVoDebugNotification(context, context.getString(R.string.car_zen_drive_notification_title),
                    context.getString(R.string.car_zen_waiting_for_drive)))
        }
    }
}
