package com.gallevo.sdk

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.data.TripTrail
import com.gallevo.sdk.internal.Clock
import com.gallevo.sdk.internal.DataRecord
import com.gallevo.sdk.internal.DataStore
import com.gallevo.sdk.internal.DataType
import com.gallevo.sdk.internal.InternalEventType
import com.gallevo.sdk.internal.ZdHandlers
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.DetectedActivity
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.domain.usecases.alarms.AlarmStatusType
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.safe.AppProcess
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.carSafety.gallevo.ZenManager
import com.lansalor.safe.start.Host
import com.microsoft.thrifty.protocol.BinaryProtocol
import com.microsoft.thrifty.transport.BufferTransport
import kotlinx.coroutines.runBlocking
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import stubhost.DeviceSettings
import stubhost.PlayServices
import stubserver.AccountApi
import stubserver.BackendApi
import stubserver.CrashSdkApi
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.CountDownLatch

/**
 * Car safety's crash SDK from the app's start, on a phone whose Play services report a drive: the car
 * tab's knob sets the SDK up with the app's key (refused until the vendor issues it) on the paid plan;
 * the debug data reach the vendor; a 3 km drive ends valid with its distance, a crash on it becomes the
 * user's crash alarm where the phone is, the trip is uploaded, and the knob swiped back turns detection
 * off. On the Basic plan the plan's notice keeps the knob out of reach.
 */
@RunWith(RobolectricTestRunner::class)
class GallevoPublicApiTest {
    companion object {
        const val KEY = "vendor-key-1"

        @BeforeClass @JvmStatic
        fun startServers() {
            System.setProperty("configurations.galleVoApiKey", KEY) // the app's build carries the vendor's key
            AppProcess.startServers()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<ArloSafeApplication>()
    private val host by lazy { Host() }

    @After
    fun end() {
        runCatching { host.close() }
        AppProcess.end()
    }

    @Test
    fun aDriveEndsValidItsCrashBecomesACrashAlarmAndTheTripIsUploaded() {
        val driver = AccountApi.addAccount("driver@example.com", "Secret1pass", "Ann", "Lee", true).id
        BackendApi.addOnboardedUser(driver, "Ann", "Lee", "driver@example.com", "Secret1pass", "15555550123", "2468")
        BackendApi.givePlan(driver, false, System.currentTimeMillis() + 365 * 86_400_000L)
        carTab("driver@example.com", "Secret1pass")
        swipeKnob(toTheEnd = true)
        host.await("the refusal") { dialog() != null }
        val refusal = dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(refusal, refusal.contains(GallevoErrorCode.INVALID_SDK_KEY.toString()))
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        CrashSdkApi.acceptKey(KEY)
        swipeKnob(toTheEnd = true)
        host.await("the SDK set up") { ZenManager.getInstance().isSdkInitialized(app) }
        host.await("the backend's setting") { BackendApi.settingsOf(driver)["crashDetection"].asBoolean }

        // the top bar's logo sends the SDK's debug data and logs
        host.view<View>(R.id.arlo_logo).performClick()
        host.await("the debug data") { CrashSdkApi.receivedAt("/v1/debug_data").isNotEmpty() }

        // the phone gets into a car and goes east at 15 m/s for 200 s, 3 km; a jolt, out of the car, still
        PlayServices.activityTransition(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER)
        repeat(200) { second(15.0) }
        val stoppedAt = Clock.currentTimeMillis()
        jolt()
        val crashAt = DeviceSettings.location().toList()
        host.await("the crash alarm") { crashAlarm() != null }
        assertEquals(crashAt, crashAlarm()!!.locationCoordinates.let { listOf(it.lat, it.lng) })
        PlayServices.activityTransition(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_EXIT)
        repeat(320) { second(0.0) }
        host.await("the drive's end") { trips().isNotEmpty() }
        val trip = trips().single()
        assertTrue(trip.isValid)
        assertEquals(15.0 * (stoppedAt - trip.timestamp) / 1000, trip.distance, 50.0) // driven since its start
        // its trail heads the way the car went, east
        assertEquals(90.0, DataStore.getInstance().getDataPoints(TripTrail::class.java, trip.timestamp, trip.timestampEnd, -1).maxOf { it.course }.toDouble(), 1.0)
        assertTrue(DataStore.getInstance().getEvents(trip.timestamp, trip.timestampEnd, true).any { it.eventType == InternalEventType.Accident })
        host.await("the trip's upload") { uploaded().contains(DataType.TripSummary) }

        // the alarm cancelled with the PIN, back on the car tab (its contacts sheet filled now) the knob goes back
        host.view<View>(R.id.get_help_button).performClick()
        host.await("the PIN pad") { host.top.findViewById<View>(R.id.keypad_two)?.isShown == true }
        listOf(R.id.keypad_two, R.id.keypad_four, R.id.keypad_six, R.id.keypad_eight).forEach { host.view<View>(it).performClick() }
        host.await("the alarm cancelled") { crashAlarm()!!.alarmStatus == AlarmStatusType.CANCELED }
        host.await("the PIN pad closed") { host.top.findViewById<View>(R.id.keypad_two)?.isShown != true }
        (host.top as MainActivity).onBackPressedDispatcher.onBackPressed()
        host.await("the tabs") { host.top.findViewById<View>(R.id.navCarSafety)?.isShown == true }
        host.view<View>(R.id.navCarSafety).performClick()
        host.await("the car tab") { host.top.findViewById<View>(R.id.swipe_dispatch_knob)?.isShown == true }
        swipeKnob(toTheEnd = false)
        host.await("the question") { dialog()?.getButton(DialogInterface.BUTTON_POSITIVE)?.text == app.getString(R.string.car_turn_off) }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.await("the backend's setting off") { !BackendApi.settingsOf(driver)["crashDetection"].asBoolean }
        host.await("the SDK's teardown") { !ZenManager.getInstance().isSdkInitialized(app) }
    }

    @Test
    fun theBasicPlansNoticeKeepsTheKnobOutOfReach() {
        CrashSdkApi.acceptKey(KEY)
        carTab(AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD) // the demo user has the Basic plan
        assertTrue(host.view<View>(R.id.subscription_expired_layout).isShown)
        val knob = host.view<View>(R.id.swipe_dispatch_knob)
        val resting = knob.x
        swipeKnob(toTheEnd = true)
        assertEquals(resting, knob.x)
        assertFalse(ZenManager.getInstance().isSdkInitialized(app))
    }

    /**
     * The user signs in from the launcher and opens the car tab, on a phone with motion sensors and a
     * battery, having allowed the app its location and activity and to run unrestricted.
     */
    private fun carTab(email: String, password: String) {
        val sensors = app.getSystemService(SensorManager::class.java)
        for (type in intArrayOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY,
                Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LINEAR_ACCELERATION)) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type).also { shadowOf(it).setMaximumRange(78.4f) })
        }
        @Suppress("DEPRECATION") // the battery's state, a sticky broadcast on every phone
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0))
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        AccountTestSupport.logIn(host, email, password)
        host.await("the main screen") { host.top is MainActivity }
        host.view<View>(R.id.navCarSafety).performClick()
        host.await("the plan check") {
            host.top.findViewById<View>(R.id.swipe_dispatch_knob)?.isShown == true &&
                (host.top as MainActivity).sharedViewModel.subscriptionPlanRequired.value != null
        }
    }

    /** A finger on the screen at the knob's centre, moved along the swipe area to its other end and lifted. */
    private fun swipeKnob(toTheEnd: Boolean) {
        val knob = host.view<View>(R.id.swipe_dispatch_knob)
        val at = IntArray(2).also { knob.getLocationInWindow(it) }
        val x = at[0] + knob.width / 2f
        val y = at[1] + knob.height / 2f
        val by = host.view<View>(R.id.swipe_dispatch_swipe_area).width.toFloat() * if (toTheEnd) 1 else -1
        val down = SystemClock.uptimeMillis()
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to by, MotionEvent.ACTION_UP to by)) {
            host.top.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
    }

    private fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /** A second on the phone's clock, in which it goes [metres] east: the host's fused provider reports where it is. */
    private fun second(metres: Double) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val at = DeviceSettings.location()
        PlayServices.moveTo(at[0], at[1] + metres / 111_195.0 / Math.cos(Math.toRadians(at[0])))
        host.await("the fix") { true }
        // the SDK's thread handles it within the second, as on a phone
        val handled = CountDownLatch(1)
        ZdHandlers.post(handled::countDown)
        host.await("the fix handled") { handled.count == 0L }
    }

    /** A 6 g jolt in the accelerometer's stream, as the phone's sensor reports it. */
    private fun jolt() {
        val sensors = app.getSystemService(SensorManager::class.java)
        val accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!
        for (i in 0 until 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val values = if (i == 15) floatArrayOf(0f, -58.8f, 9.8f) else floatArrayOf(0f, 0f, 9.8f)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(values).build())
        }
        host.await("the jolt") { true }
    }

    /** The user's crash alarm, as the backend holds it. */
    private fun crashAlarm() = runBlocking { AlarmRepo.getInstance().getUserAlarms() }.firstOrNull { it.triggeredBy == AlarmTriggeredType.CRASH }

    private fun trips(): List<Trip> =
        DataStore.getInstance().getDataPoints(Trip::class.java, 0, Long.MAX_VALUE, -1).filter { it.timestampEnd > 0 }

    /** The data types of the records that reached the SDK vendor's queue. */
    private fun uploaded(): List<DataType> = CrashSdkApi.receivedAt("/sqs/").map { sent ->
        val body = URLDecoder.decode(sent.bodyText().substringAfter("MessageBody="), "UTF-8")
        DataRecord.ADAPTER.read(BinaryProtocol(BufferTransport(Buffer().write(Base64.decode(body, Base64.DEFAULT))))).dataType
    }
}
