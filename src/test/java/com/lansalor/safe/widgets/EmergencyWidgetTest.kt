package com.lansalor.safe.widgets

import android.Manifest
import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.domain.usecases.alarms.AlarmStatusType
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.pinTraining.createEnterPin.EnterPinFragmentArgs
import com.lansalor.safe.start.Host
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.PlayServices
import stubserver.AccountApi
import testsupport.Await

/**
 * The emergency button widget, placed on the home screen: tapped while signed out, it opens the app's
 * sign-in, and once signed in the main screen raises the widget's alarm. Once the PIN has cancelled it,
 * a second tap raises a new alarm with its own PIN countdown, and the alarm location loop keeps it at the
 * phone's place.
 */
@RunWith(RobolectricTestRunner::class)
class EmergencyWidgetTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    /**
     * getUserAlarms runs to completion on the test thread, so every check and wait reads the
     * repository's current list.
     */
    private fun alarms() = runBlocking { AlarmRepo.getInstance().getUserAlarms() }

    @Test
    fun aTapWhileSignedOutRaisesTheWidgetsAlarmOnceSignedInAndATapAfterItsCancelRaisesANewOne() {
        val host = Host()
        val app = AppProcess.app
        // Location and notification permissions are granted before the first tap, so no permission
        // request comes between the tap and the alarm.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Robolectric builds the widget's view from this layout; clicking emergency_button runs
        // the intent the widget set on it.
        val widgetId = widgets.createWidget(EmergencyButtonWidget::class.java, R.layout.widget_emergency_button)
        widgets.getViewFor(widgetId).findViewById<View>(R.id.emergency_button).performClick()

        host.await("the login screen") { host.top is LoginDashboard }
        host.view<Button>(com.lansalor.commonaccount.R.id.action_log_in).performClick()
        host.await("the login form") { host.top is LoginActivity }
        host.view<EditText>(com.lansalor.commonaccount.R.id.email).setText(AccountApi.DEMO_EMAIL)
        host.view<EditText>(com.lansalor.commonaccount.R.id.password).setText(AccountApi.DEMO_PASSWORD)
        host.view<Button>(com.lansalor.commonaccount.R.id.action_sign_in).performClick()

        // the main screen the widget opened, its alarm raised, and the PIN countdown for the widget's alarm
        host.await("the PIN countdown") { (host.top as? MainActivity)?.navController?.currentDestination?.id == R.id.enterPinFragment }
        val main = host.top as MainActivity
        assertEquals(AlarmTrigger.Widget, EnterPinFragmentArgs.fromBundle(main.navController.currentBackStackEntry!!.arguments!!).alarmSource)
        // Exactly one alarm may be live after the tap; a cancelled one is not counted.
        assertEquals(1, alarms().count { it.alarmStatus != AlarmStatusType.CANCELED })

        // the demo account's PIN cancels it; a second tap raises a new alarm
        val cancelled = alarms().single()
        // The demo account's PIN, entered digit by digit: 1, 3, 5, 7.
        listOf(R.id.keypad_one, R.id.keypad_three, R.id.keypad_five, R.id.keypad_seven).forEach { host.view<View>(it).performClick() }
        host.await("the alarm cancelled") { alarms().single().alarmStatus == AlarmStatusType.CANCELED }
        widgets.getViewFor(widgetId).findViewById<View>(R.id.emergency_button).performClick()
        host.await("the new alarm") { alarms().size == 2 }
        val raised = alarms().first { it.alarmId != cancelled.alarmId }.alarmId
        // Waits for the PIN screen that carries the new alarm's id, not a screen still showing the
        // cancelled one.
        host.await("the new alarm's PIN countdown") {
            (host.top as MainActivity).navController.currentBackStackEntry!!.takeIf { it.destination.id == R.id.enterPinFragment }
                ?.let { EnterPinFragmentArgs.fromBundle(it.arguments!!).alarmId } == raised
        }
        // the phone moves: the alarm location loop's next round (once a minute) gives its place to the new alarm
        PlayServices.moveTo(40.75, -73.98)
        // 90 seconds spans more than one round of the once-a-minute loop. Each poll runs the
        // scheduled work, so rounds happen while waiting. The coordinates must match exactly.
        Await.until("the new alarm's location", 90_000) {
            AppProcess.runScheduledWork()
            alarms().first { it.alarmId == raised }.locationCoordinates.let { listOf(it.lat, it.lng) } == listOf(40.75, -73.98)
        }
    }
}
