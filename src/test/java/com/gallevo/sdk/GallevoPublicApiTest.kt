package com.gallevo.sdk

import android.Manifest
import android.app.Service
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.gallevo.sdk.data.HighFreqGps
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.internal.DataRecord
import com.gallevo.sdk.internal.DataStore
import com.gallevo.sdk.internal.DataType
import com.gallevo.sdk.internal.InternalEventType
import com.gallevo.sdk.receiver.UserActivityReceiver
import com.gallevo.sdk.utilities.GallevoContentProvider
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.safe.AppProcess
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.dashboard.carSafety.gallevo.ZenManager
import com.microsoft.thrifty.protocol.BinaryProtocol
import com.microsoft.thrifty.transport.BufferTransport
import kotlinx.coroutines.runBlocking
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import stubserver.CrashSdkApi
import testsupport.Await
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

/**
 * Car safety's crash SDK as the app sets it up (ZenManager, with the receiver and notification provider
 * of its manifest), on a phone with Play services that reports a drive: a key the vendor didn't issue is
 * refused; with one it did, the drive ends valid with its distance, a crash on it becomes the user's crash
 * alarm and the trip is uploaded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesHost.Availability::class, PlayServicesHost.Fused::class])
class GallevoPublicApiTest {
    companion object {
        const val START = 37.7749

        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val app = ApplicationProvider.getApplicationContext<ArloSafeApplication>()
    private val services = mutableMapOf<String, ServiceController<Service>>()
    private val sensors = app.getSystemService(SensorManager::class.java)!!
    private var latitude = START

    @Before
    fun phone() {
        // Android creates the manifest's providers as the app's process starts; Robolectric only on first use.
        Robolectric.setupContentProvider(GallevoContentProvider::class.java, "${app.packageName}.gallevo.provider")
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        for (type in intArrayOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY,
                Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LINEAR_ACCELERATION)) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type).also { shadowOf(it).setMaximumRange(78.4f) })
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
        PlayServicesHost.callbacks.clear()
        @Suppress("DEPRECATION") // the battery's state, a sticky broadcast on every phone
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0))
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun aDriveEndsValidItsCrashBecomesACrashAlarmAndTheTripIsUploaded() {
        val userId = AppProcess.signIn("driver@example.com")
        val refused = setUp("vendor-key-1", userId) // a key the vendor hasn't issued
        assertEquals(GallevoErrorCode.INVALID_SDK_KEY, refused.errorCode)
        assertFalse(ZenManager.getInstance().isSdkInitialized(app))
        CrashSdkApi.acceptKey("vendor-key-1")
        val setUp = setUp("vendor-key-1", userId)
        assertTrue(setUp.errorMessage, setUp.isSuccess)

        activity(ActivityTransition.ACTIVITY_TRANSITION_ENTER) // the phone gets into a car
        await("location updates") { PlayServicesHost.callbacks.size >= 2 }
        repeat(130) { drive(15f) } // north at 15 m/s
        await("the drive's start") { shadowOf(app).broadcastIntents.any { it.action == "com.gallevo.sdk.drive_start" } }
        repeat(20) { drive(15f) } // 2.5 min in all: 2.25 km
        await("the last fix") { DataStore.getInstance().getDataPoints(HighFreqGps::class.java, 0, Long.MAX_VALUE, -1).lastOrNull()?.latitude == latitude }
        val crashAt = latitude
        spike()
        await("the crash alarm") {
            runBlocking { AlarmRepo.getInstance().getUserAlarms() }.any { it.triggeredBy == AlarmTriggeredType.CRASH }
        }
        activity(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
        repeat(320) { drive(0f) } // stopped for over 5 minutes
        await("the drive's end") { trips().isNotEmpty() }

        val trip = trips().single()
        assertTrue(trip.isValid)
        assertEquals(2250.0, trip.distance, 150.0)
        val accident = DataStore.getInstance().getEvents(trip.timestamp, trip.timestampEnd, true)
            .single { it.eventType == InternalEventType.Accident }
        assertTrue("${accident.latitudeStart}", accident.latitudeStart in START..crashAt) // on the route driven
        assertEquals(-122.4194, accident.longitudeStart, 0.0001)
        await("the trip's upload") { uploaded().contains(DataType.TripSummary) }
    }

    private fun setUp(key: String, driverId: String): GallevoOperationResult {
        val result = AtomicReference<GallevoOperationResult>()
        ZenManager.getInstance().initializeGallevoSDK(GallevoConfiguration(key, driverId), app) { result.set(it) }
        await("the set-up") { result.get() != null }
        return result.get()
    }

    /** An in-vehicle activity transition, as Play services sends it to the SDK's receiver. */
    private fun activity(transition: Int) {
        val intent = Intent(app, UserActivityReceiver::class.java)
        val event = ActivityTransitionEvent(DetectedActivity.IN_VEHICLE, transition, SystemClock.elapsedRealtimeNanos())
        SafeParcelableSerializer.serializeToIntentExtra(ActivityTransitionResult(listOf(event)), intent,
            "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")
        app.sendBroadcast(intent)
        step(Duration.ZERO)
    }

    /** One second on: the phone moves north at the speed and the fused provider reports where it is. */
    private fun drive(speed: Float) {
        step(Duration.ofSeconds(1))
        latitude += speed / 111_195.0
        PlayServicesHost.moveTo(Location("fused").apply {
            latitude = this@GallevoPublicApiTest.latitude
            longitude = -122.4194
            this.speed = speed
            accuracy = 5f
            bearing = 0f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** A 6 g jolt in the accelerometer's stream, as the phone's sensor reports it. */
    private fun spike() {
        val accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!
        for (i in 0 until 30) {
            step(Duration.ofMillis(20))
            val values = if (i == 15) floatArrayOf(0f, -58.8f, 9.8f) else floatArrayOf(0f, 0f, 9.8f)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(values).build())
        }
    }

    /** The clock moves on; the phone starts each service the app asks for, as Android does. */
    private fun step(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            services.getOrPut(type.name) { Robolectric.buildService(type, intent).create() }.withIntent(intent).startCommand(0, 1)
        }
    }

    private fun await(what: String, condition: () -> Boolean) =
        Await.until(what, 60_000) { step(Duration.ZERO); condition() }

    private fun trips(): List<Trip> =
        DataStore.getInstance().getDataPoints(Trip::class.java, 0, Long.MAX_VALUE, -1).filter { it.timestampEnd > 0 }

    /** The data types of the records that reached the SDK vendor's queue. */
    private fun uploaded(): List<DataType> = CrashSdkApi.receivedAt("/sqs/").map { sent ->
        val body = URLDecoder.decode(sent.bodyText().substringAfter("MessageBody="), "UTF-8")
        DataRecord.ADAPTER.read(BinaryProtocol(BufferTransport(Buffer().write(Base64.decode(body, Base64.DEFAULT))))).dataType
    }
}
