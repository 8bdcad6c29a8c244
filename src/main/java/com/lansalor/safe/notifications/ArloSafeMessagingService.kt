/*
 * Routes incoming Firebase push messages and token refreshes. A message whose data has "pingidsdk"
 * set to "true" is copied into a Bundle and passed to CommonAccountManager. Any other message goes
 * to handleMessage, which parses it with lenient Gson into NotificationData for
 * notificationActions. New tokens are forwarded to pushTokenHandler.
 */
package com.lansalor.safe.notifications

import android.os.Bundle
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.data.mappers.NotificationMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.notifications.NotificationActions
import com.lansalor.domain.usecases.notifications.NotificationData
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.ArloSafeApplication
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class ArloSafeMessagingService(private val pushTokenHandler: PushTokenHandler = PushTokenHandler()) : FirebaseMessagingService() {
    /**
     * Read from the application module when the service instance is constructed, so that module
     * must already be set up.
     */
    private val notificationActions: NotificationActions = ArloSafeApplication.appModule.arloNotifications

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        ArloLog.d(TAG, "onMessageReceived")

        val data: Map<String, String> = remoteMessage.data
        //Create bundle only if intended for the PingID SDK
        if (data.containsKey("pingidsdk") && data["pingidsdk"] == "true") {
            // Every data entry is copied as a string, so the account manager sees the same keys
            // and values as the push payload.
            val extras = Bundle()
            for ((key, value) in data) {
                extras.putString(key, value)
            }
            CommonAccountManager.getInstance().handlePushMessage(applicationContext, remoteMessage.from, extras)
        } else {
            handleMessage(data)
        }
    }

    private fun handleMessage(message: Map<String, String>) {
        // Messages that arrive before the auth token is initialized are dropped, not queued.
        if (!AppArchitecture.isAuthTokenInitialized()) return

        ArloLog.d(TAG, "handleMessage")

        // A missing or empty "alert" means the message is ignored without logging.
        if(message.containsKey("alert") && message["alert"] != "") {

            val gsonBuilder: GsonBuilder = GsonBuilder()
            // Lenient mode relaxes JSON syntax checks during parsing.
            gsonBuilder.setLenient()
            val gson = gsonBuilder.create()
            try {

                val notificationData = gson.fromJson(
                    NotificationMapper.convertRemoteMessageDataToJsonObject(
                        message
                    ), NotificationData::class.java
                )
                notificationActions.handleNotification(notificationData)
            } catch (e: Exception) {
                ArloLog.e(TAG, "Exception: Unable to parse notification data $message", e)
            }
        }
    }

    override fun onNewToken(fcmToken: String) {
        super.onNewToken(fcmToken)
        ArloLog.d(TAG, "new FCM token -")
        // Returns at once, because the handler validates and uploads the token on its own
        // coroutine.
        pushTokenHandler.onTokenRequestCompleted(fcmToken)
    }
}
