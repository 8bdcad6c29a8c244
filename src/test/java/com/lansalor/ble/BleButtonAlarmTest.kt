package com.lansalor.ble

import android.app.Application
import android.bluetooth.BluetoothManager
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.usecases.CreateAlarmFromBleButtonUseCase
import com.lansalor.ble.service.BleButtonEventDispatcher
import com.lansalor.ble.service.BleGattCallback
import com.lansalor.ble.service.commands.BleCommandDispatcher
import com.lansalor.ble.data.BleStateRepo
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.data.repositories.WidgetDataRepository
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.alarms.AlarmActions
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.domain.usecases.alarms.CreateAlarmUseCase
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.alarms.ServiceType
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.domain.utils.ValidateCamTokenUseCaseFactory
import com.lansalor.safe.AppProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
    private val scope = MainScope()
    private val collector = CoroutineScope(Dispatchers.IO)

    /**
     * The phone's position: Robolectric has no Play Services location or geocoder backend, so these
     * stand in for them; everything else is AlarmRepo talking to the backend stand-in.
     */
    private val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.71; longitude = -74.0 }
    private val alarms = object : AlarmActions by AlarmRepo.instance {
        override suspend fun requestNewLocationData() = here

        override suspend fun createAlarm(
            serviceTypes: List<ServiceType>, triggeredByType: AlarmTriggeredType, alarmForUserID: String?,
            delay: Int, latitude: Double?, longitude: Double?
        ) = AlarmRepo.instance.createAlarm(serviceTypes, triggeredByType, alarmForUserID, delay,
            latitude ?: here.latitude, longitude ?: here.longitude)
    }
    private val geocoder = object : GeocodeProvider by GeocodeProviderImpl() {
        override fun isLocationInUS(latitude: Double, longitude: Double) = latitude == here.latitude && longitude == here.longitude
    }

    @Before
    fun setUp() {
        // the user signed in: account service session, its token checked, backend session
        AppProcess.signIn("dan@example.com")
        PreferencesRepo.instance.bleDeviceClaimed = true
        collector.launch { BleButtonEventDispatcher.instance.bleEvents.collect { synchronized(events) { events += it } } }
    }

    @After
    fun tearDown() {
        scope.cancel()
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

    @Test
    fun longPressRaisesAnAlarmOutsideTrainingMode() {
        val device = app.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice(address)
        val button = SimulatedButton(device, "SN0077")
        // the paired button's link, as BluetoothService makes it
        val callback = BleGattCallback(address, BleButtonEventDispatcher.instance, BleStateRepo.instance,
            BleCommandDispatcher.instance, PreferencesRepo.instance, {
                CreateAlarmFromBleButtonUseCase(GetCurrentLocationUseCase(alarms), geocoder,
                    ValidateCamTokenUseCaseFactory.create(PreferencesRepo.instance),
                    CreateAlarmUseCase(alarms, WriteWidgetDataUseCase(WidgetDataRepository(app))),
                    BleButtonEventDispatcher.instance)
            }, scope)
        val gatt = device.connectGatt(app, true, callback)
        button.connect()
        Await.until("connection") { count(BleEvent.ButtonEvent.ConnectionStateChanged(2, 0)) == 1 }
        gatt.discoverServices()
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
        assertEquals(here.latitude, alarm.locationCoordinates.lat, 1e-9)
        assertEquals(1, count(BleEvent.BleNotificationEvent.SendAlarmCreatedNotification))
    }
}
