/*
 * Posts and cancels the app's system notifications on one high-importance channel, and passes
 * family alerts on to in-app observers. Most posting methods first register the channel through
 * createChannel, which also restarts a background collector that turns BLE button events into
 * alarm-created or device-disconnected notifications. Alert-based methods build an Intent to
 * OnboardingActivity, or a deep-link task stack into MainActivity for check-ins, wrap it in an
 * immutable PendingIntent and post it under the alert's notificationId. Family invite, join and
 * leave alerts also go into a rendezvous channel that getFamilyMembersNotifications exposes as a
 * Flow.
 */
package com.lansalor.safe.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.service.BleButtonEventDispatcher
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.domain.usecases.notifications.NotificationHandlerActions
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.onboarding.OnboardingActivity
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class NotificationHandler(private val context: Context) : NotificationHandlerActions {

    companion object {
        /**
         * Fixed ID so that cancelDeviceDisconnectedNotification removes exactly the notification
         * that setDeviceDisconnectedNotification posted.
         */
        const val DISCONNECT_NOTIFICATION_ID: Int = 123
        /**
         * Shared by every check-in PendingIntent, so with FLAG_UPDATE_CURRENT a newer check-in
         * notification can update the extras of an earlier matching PendingIntent instead of
         * getting its own.
         */
        const val REQUEST_CODE_CHECK_IN_INTENT: Int = 124
        const val CHANNEL_ID = "com.lansalor.safe.CHANNEL_ID"
        const val CHANNEL_ANALYTICS_ID = "com.lansalor.safe.CHANNEL_ANALYTICS_ID"
        /**
         * Default ID for the string-message notifications and the activity recognition prompt;
         * because they share it, posting one replaces whichever of them is showing.
         */
        private const val mNotificationId = 1000
    }

    /**
     * A rendezvous channel: send suspends until some collector takes the alert, and receiveAsFlow
     * hands each alert to only one collector even if several are collecting.
     */
    private val familyMembersNotificationsInternal = Channel<AlertPayload>()
    private val familyMembersNotifications: Flow<AlertPayload> = familyMembersNotificationsInternal.receiveAsFlow()

    override fun getFamilyMembersNotifications(): Flow<AlertPayload> = familyMembersNotifications

    /**
     * Holds only the most recently built notification; every builder overwrites it just before
     * notify.
     */
    private lateinit var mNotification: Notification

    /**
     * Job of the current BLE event collector; null until createChannel runs for the first time.
     */
    private var bleNotificationsJob: Job? = null

    private fun createChannel() {
        // Channel strings come from the application context rather than the constructor's context.
        val ctx = AppArchitecture.getApplicationContext()
        val notificationManager =
            ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The user-visible name of the channel.
        val name: CharSequence = ctx.getString(com.lansalor.ble.R.string.ble_notification_name)
        val descriptionText: String =
            ctx.getString(com.lansalor.safe.resources.R.string.notification_description)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val notificationChannel = NotificationChannel(CHANNEL_ID, name, importance)

        // Configure the notification channel.
        notificationChannel.enableVibration(true)
        notificationChannel.setShowBadge(true)
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = ctx.getColor(R.color.white)
        notificationChannel.description = descriptionText
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

        // Re-registering an existing channel ID only updates its name and description, so
        // importance, vibration and lights keep the values from the first registration.
        notificationManager.createNotificationChannel(notificationChannel)
        // Every method that calls createChannel therefore also restarts the BLE collector.
        observeBleDeviceNotifications()
    }

    override fun createBleChannel() {
        createChannel()
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun observeBleDeviceNotifications() {
        // Cancelling first keeps a single collector alive; otherwise each createChannel call would
        // add another one and each BLE event would post once per collector.
        bleNotificationsJob?.cancel()
        // GlobalScope's context is empty, so the coroutine gets a fresh SupervisorJob as parent
        // and the default dispatcher; it is tied to no lifecycle and stops only when cancelled
        // here.
        bleNotificationsJob = GlobalScope.launch(GlobalScope.coroutineContext + SupervisorJob()) {
            BleButtonEventDispatcher.instance.bleEvents
                .filterIsInstance<BleEvent.BleNotificationEvent>()
                .collect { notification ->
                    when (notification) {
                        BleEvent.BleNotificationEvent.SendAlarmCreatedNotification -> showAlarmCreatedNotification()
                        BleEvent.BleNotificationEvent.SendDisconnectedNotification -> setDeviceDisconnectedNotification()
                        BleEvent.BleNotificationEvent.CancelDisconnectedNotification -> cancelDeviceDisconnectedNotification()
                    }
                }
        }
    }

    override fun setDeviceDisconnectedNotification() {
        createChannel()

        // No action or flags are set; the fixed DISCONNECT_NOTIFICATION_ID makes a repeat
        // disconnect replace the earlier notification.
        val navIntent = Intent(context, OnboardingActivity::class.java)

        buildAndShowNotification(
            context,
            navIntent,
            context.getString(R.string.push_notification_device_disconnected),
            DISCONNECT_NOTIFICATION_ID
        )
    }

    override fun cancelDeviceDisconnectedNotification() {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(DISCONNECT_NOTIFICATION_ID)
    }

    override fun setOutsideServiceAreaNotification() {
        createChannel()

        // The action keeps this PendingIntent distinct from the alarm-created one, which shares
        // request code 0 and the same component.
        val navIntent = Intent(context, OnboardingActivity::class.java).apply {
            action = "outside_service_area"
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        buildAndShowNotification(
            context,
            navIntent,
            context.getString(R.string.push_notification_outside_service_area)
        )
    }

    override fun setNotification(alert: AlertPayload) {
        createChannel()

        val navIntent = Intent(context, OnboardingActivity::class.java).apply {
            // The alert type becomes the action that OnboardingActivity receives;
            // buildAndShowNotification uses alert.notificationId as the request code.
            action = alert.type
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        buildAndShowNotification(context, navIntent, alert)
    }

    override fun setFamilyInviteNotification(alert: AlertPayload) {
        // Family invites are only shown when the first argument is present; a null args list, an
        // empty args list or a null first element drops the alert silently.
        if (alert.args?.getOrNull(0) != null) {
            createChannel()

            val navIntent = Intent(context, OnboardingActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                action = "invite_received"
                // The whole payload travels as an extra so OnboardingActivity can read the invite
                // once tapped.
                putExtra("alert_payload_invite", alert)
            }

            buildAndShowNotification(context, navIntent, alert)
            // Sending inside a launched coroutine keeps the caller from suspending; each send
            // stays parked until a collector of getFamilyMembersNotifications takes it.
            GlobalScope.launch(GlobalScope.coroutineContext + SupervisorJob()) {
                familyMembersNotificationsInternal.send(alert)
            }
        }
    }

    override fun setMemberJoinedFamilyNotification(alert: AlertPayload) {
        createChannel()

        val navIntent = Intent(context, OnboardingActivity::class.java).apply {
            action = alert.type
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        buildAndShowNotification(context, navIntent, alert)
        GlobalScope.launch(GlobalScope.coroutineContext + SupervisorJob()) {
            familyMembersNotificationsInternal.send(alert)
        }
    }

    override fun setMemberLeftFamilyNotification(alert: AlertPayload) {
        createChannel()

        val navIntent = Intent(context, OnboardingActivity::class.java).apply {
            action = alert.type
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        buildAndShowNotification(context, navIntent, alert)
        GlobalScope.launch(GlobalScope.coroutineContext + SupervisorJob()) {
            familyMembersNotificationsInternal.send(alert)
        }
    }

    override fun cancelNotification(notificationId: Int) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    override fun setCheckInRequestNotification(alert: AlertPayload) {
        // Same rule as for invites: without a non-null first argument nothing is posted and the
        // channel is not touched.
        if (alert.args?.getOrNull(0) != null) {
            createChannel()
            buildAndShowCheckInNotification(alert, "checkInRequestReceived")
        }
    }

    private fun buildAndShowCheckInNotification(alert: AlertPayload, action: String) {
        // Title and message come straight from the alert; the tap opens the deep-link stack, not a
        // plain activity intent.
        mNotification = buildNotification(
            buildCheckInPendingIntent(alert, action),
            alert.title,
            alert.message
        )
        showNotification(mNotification, alert.notificationId)
    }

    /**
     * Nullable because TaskStackBuilder.getPendingIntent is declared to return a nullable
     * PendingIntent.
     */
    private fun buildCheckInPendingIntent(alert: AlertPayload, action: String): PendingIntent? {
        // Builds a back stack inside MainActivity of navFamilySafety, then checkInOverlayFragment
        // carrying the check-in action string and the alert under "payload".
        val deepLinkBuilder = NavDeepLinkBuilder(context)
            .setGraph(R.navigation.nav_graph)
            .addDestination(R.id.navFamilySafety)
            .addDestination(R.id.checkInOverlayFragment, bundleOf("checkInAction" to action, "payload" to alert))
            .setComponentName(MainActivity::class.java)
            .createTaskStackBuilder()

        // Added last, so OnboardingActivity starts on top of the deep-link stack with isDeepLink
        // set to true.
        val trampolineIntent = Intent(context, OnboardingActivity::class.java).apply {
            putExtra("isDeepLink", true)
        }

        return deepLinkBuilder.addNextIntent(trampolineIntent).getPendingIntent(
            REQUEST_CODE_CHECK_IN_INTENT,
            (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        )
    }

    override fun setMemberCheckedInNotification(alert: AlertPayload) {
        if (alert.args?.getOrNull(0) != null) {
            createChannel()
            // The channel is already registered at this point even if a missing userId then skips
            // posting.
            if(alert.userId != null){
                buildAndShowCheckInNotification(alert, "memberCheckedIn")
            }
        }
    }

    override fun setMemberArrivedOrLeftNotification(alert: AlertPayload) {
        if (alert.args?.getOrNull(0) != null) {
            createChannel()
            // A null intent leaves the notification without a content intent, so tapping it opens
            // nothing.
            buildAndShowNotification(context, null, alert)
        }
    }


    //this is only for activity recognition
    fun setActivityRecognitionPermissionNotification() {


        //Create an intent for the notification tap
        val navIntent = Intent(context, OnboardingActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        }

        // Request code 0 with no action; the intent carries only the OnboardingActivity component
        // and a flag.
        val contentPendingIntent = PendingIntent.getActivity(
            context, 0, navIntent, (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        builder.apply {
            setContentIntent(contentPendingIntent)
            setSmallIcon(com.lansalor.safe.resources.R.drawable.ic_notification)
            setColor(ContextCompat.getColor(context, R.color.notification_color_blue))
            setAutoCancel(true)
            setContentTitle("Northwind Activity Reecognition Permission Required")
            setStyle(NotificationCompat.BigTextStyle().bigText(context.getString(R.string.permissions_activity_recognition_should_be_turned_on)))
            setContentText(context.getString(R.string.permissions_activity_recognition_should_be_turned_on))
        }
        // Posted with the default channel and the 1000 ID without calling createChannel, so the
        // channel must already exist from an earlier call.
        mNotification = builder.build()

        // Add as notification
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(mNotificationId, mNotification)
    }

    override fun showAlarmCreatedNotification() {
        createChannel()

        // Create an intent toward which the system routes the user when the person taps the notification.
        val navIntent = Intent(context, OnboardingActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            action = "alarm_created"
        }

        buildAndShowNotification(
            context,
            navIntent,
            context.getString(R.string.push_notification_alarm_created)
        )
    }

    private fun buildAndShowNotification(
        context: Context,
        resultIntent: Intent?,
        alert: AlertPayload
    ) {
        // Using alert.notificationId as the request code gives each alert ID its own
        // PendingIntent: alerts 5 and 6 with the same action keep separate extras, while a second
        // alert 5 replaces both the notification and its intent.
        mNotification = buildNotification(
            resultIntent?.let {
                PendingIntent.getActivity(
                    context,
                    alert.notificationId, //request id
                    it,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            },
            alert.title,
            alert.message
        )
        showNotification(mNotification, alert.notificationId)
    }

    private fun showNotification(notification: Notification, notificationId: Int) {
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(notificationId, notification)
    }

    private fun buildNotification(
        contentPendingIntent: PendingIntent?,
        title: String,
        message: String?
    ): Notification {
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        builder.apply {
            setContentIntent(contentPendingIntent)
            setSmallIcon(com.lansalor.safe.resources.R.drawable.ic_notification)
            setColor(ContextCompat.getColor(context, R.color.notification_color_blue))
            setAutoCancel(true)
            setContentTitle(title)
            setStyle(NotificationCompat.BigTextStyle().bigText(message))
            setContentText(message)
            // Used only on Android versions without channels; where channels exist, the channel's
            // IMPORTANCE_HIGH decides how the notification is shown.
            priority = NotificationCompat.PRIORITY_LOW
        }
        return builder.build()
    }

    /**
     * Variant for fixed messages: the title is always app_name and, unless an ID is passed, the
     * notification goes under 1000.
     */
    private fun buildAndShowNotification(
        context: Context,
        resultIntent: Intent?,
        message: String,
        notificationId: Int = mNotificationId
    ) {

        // Request code 0 for every caller, so each caller relies on its intent's action to get a
        // separate PendingIntent.
        val contentPendingIntent = resultIntent?.let {
            PendingIntent.getActivity(
                context,
                0, //request id
                it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        builder.apply {
            setContentIntent(contentPendingIntent)
            setSmallIcon(com.lansalor.safe.resources.R.drawable.ic_notification)
            setColor(ContextCompat.getColor(context, R.color.notification_color_blue))
            setAutoCancel(true)
            setContentTitle(context.getString(R.string.app_name))
            setStyle(NotificationCompat.BigTextStyle().bigText(message))
            setContentText(message)
            priority = NotificationCompat.PRIORITY_LOW
        }

        mNotification = builder.build()

        // Add as notification
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(notificationId, mNotification)
    }
}
