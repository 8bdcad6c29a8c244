package com.lansalor.safe.dashboard.personalSafety

import com.lansalor.commonaccount.AccountTestSupport
import android.Manifest
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.alarms.AlarmStatusType
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.start.Host
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.DeviceSettings
import stubserver.AccountApi
import java.time.Duration

/**
 * The alarm from the app's own big button, from the start: held for three seconds, it raises an alarm
 * on the backend at the phone's location (the host's location stand-in) and opens the PIN countdown,
 * where the user's PIN cancels it.
 */
@RunWith(RobolectricTestRunner::class)
class AlertButtonAlarmTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val host by lazy { Host() }

    /** As when the process ends: the screens close, their popups and work with them, and the user is signed out. */
    @After
    fun endProcess() {
        runCatching { host.close() }
        AppProcess.end()
    }

    /**
     * only this user's alarms, so alarms of others on the backend don't count.
     */
    private fun alarms(): List<ActiveAlarmEntity> = runBlocking { AlarmRepo.getInstance().getUserAlarms() }
        .filter { it.userId == AppArchitecture.getUserId() }

    private fun touch(view: View, action: Int) {
        // down and event time are the same instant, and the point (10, 10) lies inside the button.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
    }

    @Test
    fun holdingTheButtonRaisesAnAlarmWhereThePhoneIsAndThePinCancelsIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // the user has let the app use the location, in the background too, and notify
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        AccountTestSupport.logIn(host, AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        host.await("the main screen") { host.top is MainActivity }
        val main = host.top as MainActivity

        val button = host.view<View>(R.id.animated_view_inner_circle)
        touch(button, MotionEvent.ACTION_DOWN)
        // the main looper runs 3.1 s, 100 ms past the three-second hold, before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_100))
        touch(button, MotionEvent.ACTION_UP)
        // the button fills the screen as the alarm is made, then the PIN countdown opens
        runCatching {
            host.await("the PIN countdown") {
                // each poll moves the main looper 50 ms, so the button's animation and the
                // navigation that follows it can run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                main.navController.currentDestination?.id == R.id.enterPinFragment
            }
        }.onFailure { throw IllegalStateException("${it.message}; the alarm: ${main.sharedViewModel.alarmUiState.value}", it) }
        assertEquals(View.VISIBLE, host.view<View>(R.id.time_left_indicator).visibility)
        // exactly one alarm not cancelled: the one the button raised.
        val alarm = alarms().single { it.alarmStatus != AlarmStatusType.CANCELED }
        val here = DeviceSettings.location()
        assertEquals(listOf(AlarmTriggeredType.PERSON, here[0], here[1]),
            listOf(alarm.triggeredBy, alarm.locationCoordinates.lat, alarm.locationCoordinates.lng))

        // the demo account's PIN
        listOf(R.id.keypad_one, R.id.keypad_three, R.id.keypad_five, R.id.keypad_seven).forEach { host.view<View>(it).performClick() }
        // this alarm, picked by its id, must end up cancelled.
        host.await("the alarm cancelled") { alarms().single { it.alarmId == alarm.alarmId }.alarmStatus == AlarmStatusType.CANCELED }
    }
}
