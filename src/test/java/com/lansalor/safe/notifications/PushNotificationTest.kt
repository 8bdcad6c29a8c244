package com.lansalor.safe.notifications

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.safe.AppProcess
import com.lansalor.safe.ArloSafeApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A push message reaches the app's messaging service and becomes its notification. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun familyMemberJoinedPushIsShownAsNotification() {
        val app = ApplicationProvider.getApplicationContext<ArloSafeApplication>()
        AppProcess.signIn("push@example.com")
        val service = Robolectric.buildService(ArloSafeMessagingService::class.java).create().get()
        val alert = """{"pn-loc-key":"alertFamilyInviteAccepted","loc-key":"%@ joined your family","loc-args":["Bea"]}"""
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "sender")
            putString("userId", "bea-1")
            putString("alert", alert)
        }))

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        AccountTestSupport.waitFor("the notification") { notifications.allNotifications.isNotEmpty() }
        val shown = notifications.allNotifications.single()
        assertEquals("Bea joined your family", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(NotificationHandler.CHANNEL_ID, shown.channelId)
    }
}
