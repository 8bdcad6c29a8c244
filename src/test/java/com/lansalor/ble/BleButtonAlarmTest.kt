package com.lansalor.ble

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.companion.CompanionDeviceManager
import android.content.ComponentName
import androidx.test.core.app.ApplicationProvider
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.service.BleButtonEventDispatcher
import com.lansalor.ble.service.BluetoothService
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.safe.AppProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.DeviceSettings
import testsupport.Await

/** A long press of a paired button raises an alarm on the backend through AlarmRepo, except in training mode. */
@RunWith(RobolectricTestRunner::class)
class BleButtonAlarmTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val address = "00:11:22:33:44:77"
    private val events = mutableListOf<BleEvent>()
    private val collector = CoroutineScope(Dispatchers.IO)

    @Before
    fun setUp() {
        // the user signed in: account service session, its token checked, backend session
        AppProcess.signIn("dan@example.com")
        PreferencesRepo.instance.bleDeviceClaimed = true
        collector.launch { BleButtonEventDispatcher.instance.bleEvents.collect { synchronized(events) { events += it } } }
    }

    @After
    fun tearDown() {
        collector.cancel()
        AppProcess.end()
    }

    private fun count(event: BleEvent) = synchronized(events) { events.count { it == event } }

    private fun userAlarms(): List<ActiveAlarmEntity> {
        var answer: List<ActiveAlarmEntity>? = null
        collector.launch { answer = AlarmRepo.instance.getUserAlarms() }
        Await.until("alarms") { answer != null }
        return answer!!
    }

    /** The paired button, in range, and the app's BluetoothService started to make its link. */
    private fun pairedButton(): SimulatedButton {
        val device = app.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice(address)
        val button = SimulatedButton(device, "SN0077")
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(CompanionDeviceManager::class.java)).addAssociation(address)
        PreferencesRepo.instance.bleDeviceAddress = address
        AppProcess.service(ComponentName(app, BluetoothService::class.java)).startCommand(0, 1)
        return button
    }

    @Test
    fun longPressRaisesAnAlarmOutsideTrainingMode() {
        // the paired button's link, as the app's BluetoothService makes it
        val button = pairedButton()
        val listening = System.currentTimeMillis() + 500
        Await.until("the service listening") { System.currentTimeMillis() > listening }
        button.connect()
        Await.until("button ready") { count(BleEvent.ButtonEvent.DeviceReady) == 1 }

        // a practice press in training mode raises none
        PreferencesRepo.instance.bleTrainingMode = true
        button.longPress()
        Await.until("practice press") { count(BleEvent.ButtonEvent.LongPressRelease) == 1 }
        val settled = System.currentTimeMillis() + 1_000
        Await.until("settling") { System.currentTimeMillis() > settled }
        assertEquals(emptyList<ActiveAlarmEntity>(), userAlarms())

        PreferencesRepo.instance.bleTrainingMode = false
        button.longPress()
        Await.until("alarm") { count(BleEvent.ButtonEvent.ButtonAlarmCreated) == 1 }
        val alarm = userAlarms().single()
        assertEquals(AlarmTriggeredType.PERSON, alarm.triggeredBy)
        assertEquals(AppArchitecture.getUserId(), alarm.userId)
        // where the phone is, as its location services tell
        assertEquals(DeviceSettings.location().toList(), listOf(alarm.locationCoordinates.lat, alarm.locationCoordinates.lng))
        assertEquals(1, count(BleEvent.BleNotificationEvent.SendAlarmCreatedNotification))
    }

    @Test
    fun aFullBatteryIsStoredAsAFullLevel() {
        // the button reports its level as one byte, 0x64: a full battery
        val button = pairedButton()
        button.connect()
        Await.until("button ready") { count(BleEvent.ButtonEvent.DeviceReady) == 1 }

        assertEquals(100, PreferencesRepo.instance.bleBatteryLevel)
    }
}
