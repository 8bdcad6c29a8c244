/*
 * Builds notifications whose tap reopens OnboardingActivity, all on one high-importance channel
 * that each public method recreates before building. Two methods only build and return the
 * Notification, so the caller decides how to post it. setLocationPermissionNotification builds a
 * fixed reminder and posts it itself. Every call overwrites mNotification with the notification it
 * just built.
 */
package com.lansalor.safe.notifications.zen

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.lansalor.ble.R
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.safe.onboarding.OnboardingActivity

/**
 * Builds the notifications for the drive-detection service and posts the location-permission
 * reminder; every notification goes on the single channel "com.lansalor.safe.CHANNEL_ID".
 */
class ZenNotificationHandler {
    /**
     * Holds the notification from the latest build call; each method assigns it before reading it,
     * so the lateinit is never read uninitialized inside this class.
     */
    private lateinit var mNotification: Notification

    /**
     * Called at the start of every build; NotificationManager treats re-creating an existing
     * channel id as an update, so user-changed settings such as importance are kept.
     */
    private fun createChannel() {
        val applicationContext = AppArchitecture.getApplicationContext()

        // Must match the channel string passed to every NotificationCompat.Builder below; a
        // notification naming an unregistered channel is not shown on Android 8 and later.
        val notificationChannelId = "com.lansalor.safe.CHANNEL_ID"

        // The user-visible name of the channel.
        val name: CharSequence = applicationContext.getString(R.string.ble_notification_name)

        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // On Android 8 and later the channel's IMPORTANCE_HIGH decides how alerts behave, and the
        // builders' PRIORITY_LOW only applies on earlier versions.
        val mChannel =
                NotificationChannel(notificationChannelId, name, NotificationManager.IMPORTANCE_HIGH)

            // Configure the notification channel.
            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)
            mChannel.enableLights(true)
            mChannel.lightColor = applicationContext.getColor(com.lansalor.safe.R.color.white)
            mChannel.description =
                applicationContext.getString(com.lansalor.safe.resources.R.string.notification_description)
            // Lets the full title and text show on the lock screen, not a redacted version.
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(mChannel)

    }

    /**
     * Returns the notification without posting it; the caller must pass it to
     * NotificationManager.notify or startForeground.
     */
    fun getGalleVoNotification(context: Context, title: String, message: String): Notification {
        // Create notification channel
        createChannel()

        // Define intent and pending intent for notification
        val intent = Intent(context, OnboardingActivity::class.java)
        // If OnboardingActivity is already on top of its task, it receives the intent instead of
        // being stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // All three methods use request code 0 with the same intent, so they share one
        // PendingIntent; FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val pending = PendingIntent.getActivity(
            context,
            0,
            intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, "com.lansalor.safe.CHANNEL_ID")
        // Auto-cancel removes the notification when tapped; BigTextStyle shows the whole message
        // when expanded, while setContentText is the collapsed single line.
        builder.setContentIntent(pending)
            .setSmallIcon(com.lansalor.safe.resources.R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(context, com.lansalor.safe.R.color.notification_color_blue))
            .setAutoCancel(true)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)
            .setPriority(Notification.PRIORITY_LOW)

        mNotification = builder.build()

        return mNotification
    }


    /**
     * Same as getGalleVoNotification, except re-posting with the same id does not sound or
     * vibrate again.
     */
    fun getGalleVoDebugNotification(context: Context, title: String, message: String): Notification {
        // Create notification channel
        createChannel()

        // Define intent and pending intent for notification
        val intent = Intent(context, OnboardingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pending = PendingIntent.getActivity(
            context,
            0,
            intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, "com.lansalor.safe.CHANNEL_ID")
        builder.setContentIntent(pending)
            .setSmallIcon(com.lansalor.safe.resources.R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(context, com.lansalor.safe.R.color.notification_color_blue))
            .setAutoCancel(true)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)
            .setPriority(Notification.PRIORITY_LOW)
            .setOnlyAlertOnce(true) // Do not allow to sound/vibrate multiple times

        mNotification = builder.build()

        return mNotification
    }

    /**
     * Posts immediately under id 1000, so repeated calls replace the existing reminder rather than
     * adding more; no priority is set, so pre-Android 8 devices use the default.
     */
    fun setLocationPermissionNotification(context: Context) {
        createChannel()

        // Define intent and pending intent for notification
        val notificationId = 1000
        val intent = Intent(context, OnboardingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pending = PendingIntent.getActivity(
            context,
            0,
            intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, "com.lansalor.safe.CHANNEL_ID")
        builder.setContentIntent(pending)
            .setSmallIcon(com.lansalor.safe.resources.R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(context, com.lansalor.safe.R.color.notification_color_blue))
            .setAutoCancel(true)
            .setContentTitle("Arlo Location Permission Required")
            .setStyle(NotificationCompat.BigTextStyle().bigText("Please allow Location Permission to the Arlo App so that Crash Detection can work."))
            .setContentText("Please allow Location Permission to the Arlo App so that Crash Detection can work.")

        mNotification = builder.build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, mNotification)
    }

    companion object {
        private val mNotificationId = 1000
    }
}
