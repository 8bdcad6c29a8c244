package com.lansalor.safe

import android.Manifest
import android.net.ConnectivityManager
import com.lansalor.safe.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.AccountApi
import stubserver.BackendApi

/** The main screen schedules the phone's settings sync (SendDeviceSettingsWorker); the phone's scheduler runs it once there is a network. */
@RunWith(RobolectricTestRunner::class)
class DeviceSettingsSyncTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun thePhonesSettingsReachTheBackendWhenOnline() {
        val host = Host()
        // the user let the app have the location all the time
        shadowOf(AppProcess.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val userId = AppProcess.signIn(AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        // The keys are copied with toList() first, because removing from the JsonObject while
        // iterating its keySet would fail.
        fun forget() = BackendApi.settingsOf(userId).keySet().toList().forEach { BackendApi.settingsOf(userId).remove(it) }
        // Drops what the sign-in may already have sent, so only the main screen's sync can fill
        // it.
        forget()
        host.launch()
        host.await("the settings sent") { BackendApi.settingsOf(userId).size() > 0 }
        // the location the user allowed, with the phone's notifications on
        assertEquals(true, BackendApi.settingsOf(userId)["pushNotification"].asBoolean)

        // offline, the next time the main screen opens: the sync waits for the network
        forget()
        val manager = AppProcess.app.getSystemService(ConnectivityManager::class.java)
        // The network is kept here so it can be given back later.
        @Suppress("DEPRECATION") val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)
        host.reopen()
        // Two seconds of wall-clock time in which the offline sync must send nothing.
        val end = System.currentTimeMillis() + 2_000
        host.await("two seconds") { System.currentTimeMillis() > end }
        assertEquals(0, BackendApi.settingsOf(userId).size())
        connectivity.setActiveNetworkInfo(network)
        host.await("the settings sent once online") { BackendApi.settingsOf(userId).size() > 0 }
    }
}
