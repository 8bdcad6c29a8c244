package com.lansalor.safe.dashboard.carSafety.gallevo

import android.content.Context

import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.R
import com.lansalor.safe.notifications.zen.ZenNotificationHandler
import com.gallevo.sdk.GallevoNotificationContainer
import com.gallevo.sdk.GallevoNotificationProvider

/**
 * For customer apps the device is in foreground mode they have to show notification for Android O and later devices
 * return containers to show notifications during each state of car safety
 */
class ZenNotificationProvider : GallevoNotificationProvider {

    companion object {
        /**
         * All three drive states share this id, so each state change updates the same foreground
         * notification in place instead of posting a new one.
         */
        const val FOREGROUND_MODE_NOTIFICATION_ID = 98
    }

    /**
     * Arlo SDK is waiting to detect a drive using the GalleVo SDK during this state.
     */
    override fun getWaitingForDriveNotificationContainer(context: Context): GallevoNotificationContainer {
        ArloLog.d(this.getTAG(), "Zen Notification: Waiting For Drive")

        val galleVoNotificationHandler = ZenNotificationHandler()
        // Every container uses the same title, and only the body text marks the state.
        return GallevoNotificationContainer(FOREGROUND_MODE_NOTIFICATION_ID,
            galleVoNotificationHandler.getGalleVoNotification(context,
                                                            context.getString(R.string.car_zen_drive_notification_title),
                                                            context.getString(R.string.car_zen_waiting_for_drive)))
    }

    /**
     * GalleVo is detecting a drive but it has yet to be confirmed by the SDK.
     * There is a likelihood(but not absolute) that a drive might be in progress.
     */
    override fun getMaybeInDriveNotificationContainer(context: Context): GallevoNotificationContainer {
        ArloLog.d(this.getTAG(), "Zen Notification: Maybe In Drive")

        val galleVoNotificationHandler = ZenNotificationHandler()
        // Shown while a drive is suspected but not yet confirmed, so the text must not claim that
        // a drive is in progress.
        return GallevoNotificationContainer(FOREGROUND_MODE_NOTIFICATION_ID,
            galleVoNotificationHandler.getGalleVoNotification(context,
                context.getString(R.string.car_zen_drive_notification_title),
                context.getString(R.string.car_zen_maybe_drive)))
    }

    /**
     * GalleVo has detected that the user is in a drive.
     */
    override fun getInDriveNotificationContainer(context: Context): GallevoNotificationContainer {
        ArloLog.d(this.getTAG(), "Zen Notification: In Drive")

        val galleVoNotificationHandler = ZenNotificationHandler()
        // Each call builds a new ZenNotificationHandler, and none of them is cached between
        // states.
        return GallevoNotificationContainer(FOREGROUND_MODE_NOTIFICATION_ID,
                galleVoNotificationHandler.getGalleVoNotification(context,
                        context.getString(R.string.car_zen_drive_notification_title),
                        context.getString(R.string.car_zen_is_drive)))
    }
}
