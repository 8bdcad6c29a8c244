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
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lansalor.data.datasources.models.user.CheckInDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.start.Host
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.AccountApi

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
        // The service is created outside the system and handed the message directly, as the
        // messaging library would.
        val service = Robolectric.buildService(ArloSafeMessagingService::class.java).create().get()
        // The app fills the %@ in loc-key with the loc-args entry: "%@ joined your family" with
        // "Bea" gives "Bea joined your family".
        val alert = """{"pn-loc-key":"alertFamilyInviteAccepted","loc-key":"%@ joined your family","loc-args":["Bea"]}"""
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "sender")
            putString("userId", "bea-1")
            putString("alert", alert)
        }))

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        AccountTestSupport.waitFor("the notification") { notifications.allNotifications.isNotEmpty() }
        // single: the push must produce exactly one notification.
        val shown = notifications.allNotifications.single()
        assertEquals("Bea joined your family", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The notification goes on the app's own channel.
        assertEquals(NotificationHandler.CHANNEL_ID, shown.channelId)
    }

    @Test
    fun silentMemberLocationUpdateRefreshesTheMainScreen() {
        val host = Host()
        val userId = AppProcess.signIn(AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        host.launch()
        host.await("the main screen") { host.top is MainActivity }
        host.view<BottomNavigationView>(R.id.menuBottom).selectedItemId = R.id.navFamilySafety
        val main = host.top as MainActivity
        host.await("the family loaded") {
            // Waits until the family is shown and no member-location request is running. Otherwise
            // an in-flight refresh could show the check-in before the push arrives.
            host.view<RecyclerView>(R.id.manage_people_places_family_list)?.adapter?.itemCount == 1 && !main.sharedViewModel.requestingMembersLocationUpdate
        }

        // the user's other phone checks in, low on battery; the backend tells this phone silently
        runBlocking {
            // The check-in goes straight to the backend, so nothing on this phone refreshes until
            // the push arrives.
            AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource.userCheckIn(AppArchitecture.getAuthToken(), userId,
                CheckInDTO(uuid = "other-phone", type = "manual", latitude = 40.7, longitude = -74.0, address = "9 Elm St", batteryLevel = 13))
        }
        // Before the push, the new battery level is not on screen.
        assertFalse("13%" in host.texts())
        Robolectric.buildService(ArloSafeMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "sender")
            putString("userId", userId)
            // The alert holds only its key, so the message carries no text to show. Only the
            // refresh is expected.
            putString("alert", """{"pn-loc-key":"memberLocationUpdate"}""")
        }))
        host.await("the member's new location on screen") { "13%" in host.texts() }
    }
}
