package com.lansalor.ble

import android.Manifest
import android.app.Application
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.companion.CompanionDeviceManager
import android.content.Intent
import android.content.IntentSender
import androidx.test.core.app.ApplicationProvider
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.service.BLEDeviceManager
import com.lansalor.ble.service.BleButtonEventDispatcher
import com.lansalor.ble.service.BluetoothService
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.architecture.AppArchitecture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.DeviceApi
import testsupport.Await

/** Pairing: the button is found, connects, is claimed with the backend and named. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleButtonPairingTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val address = "00:11:22:33:44:66"
    private val events = mutableListOf<BleEvent>()
    private val collector = CoroutineScope(Dispatchers.IO)

    @Before
    fun setUp() {
        AppStart.start(app)
        // sign-in
        AppArchitecture.setUserID("user-7")
        AppArchitecture.setAuthorizationToken("token-7")
        AppArchitecture.setAndroidID("phone-7")
        DeviceApi.openSession("token-7", "user-7")
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        collector.launch { BleButtonEventDispatcher.instance.bleEvents.collect { synchronized(events) { events += it } } }
    }

    @After
    fun tearDown() {
        collector.cancel()
        AppStart.stop()
    }

    private fun awaitEvent(event: BleEvent) = Await.until("$event") { synchronized(events) { event in events } }

    @Test
    fun buttonIsFoundConnectedClaimedAndNamed() {
        // scan: the companion device manager offers the buttons in range to the user
        var chooser: IntentSender? = null
        BLEDeviceManager(app).discoverDevices(false, { chooser = it }, {})
        val companion = shadowOf(app.getSystemService(CompanionDeviceManager::class.java))
        companion.lastAssociationCallback.onAssociationPending(
            PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE).intentSender)
        assertNotNull(chooser)
        companion.addAssociation(address) // the user picks the button

        val device = (app.getSystemService(BluetoothManager::class.java)).adapter.getRemoteDevice(address)
        val button = SimulatedButton(device, "SN0042")
        val service = Robolectric.buildService(BluetoothService::class.java, Intent().putExtra(BluetoothService.BLE_ADDRESS, address))
            .create().startCommand(0, 1).get()
        button.connect()

        // connect, read, verify the claim, send the claim code, claim with the button's signature
        awaitEvent(BleEvent.ButtonEvent.DeviceVerified)
        // the 150-byte claim code went over in two signed-payload parts and a finish part; the
        // backend took the button's answer to it as proof
        assertEquals(listOf(1, 2, 0), synchronized(button.commands) { button.commands.filter { it[0] == 4.toByte() }.map { it[1].toInt() } })
        val claimed = DeviceApi.devicesOf("user-7").single().asJsonObject
        assertEquals("SN0042", claimed["deviceId"].asString)
        assertEquals("BTN-1", claimed["modelId"].asString)
        assertEquals("1.0.9", claimed["deviceProperties"].asJsonObject["currentFwVersion"].asString)
        assertEquals(64, claimed["deviceProperties"].asJsonObject["batteryLevel"].asInt)

        // the naming screen: the name is written to the button, read back, and sent to the backend
        service.setName("Keys")
        awaitEvent(BleEvent.ButtonEvent.DeviceReady)
        assertEquals("Keys", PreferencesRepo.instance.bleDeviceName)
        assertTrue(PreferencesRepo.instance.bleDeviceClaimed)
        Await.until("the name on the backend") { DeviceApi.devicesOf("user-7")[0].asJsonObject["deviceName"].asString == "Keys" }
    }
}
