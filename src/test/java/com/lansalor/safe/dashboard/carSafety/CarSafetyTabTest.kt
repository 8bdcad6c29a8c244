package com.lansalor.safe.dashboard.carSafety

import android.Manifest
import android.app.Application
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.carSafety.gallevo.ZenManager
import com.lansalor.safe.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.AccountApi
import java.time.Duration

/**
 * The car tab from the launcher: its title names the service, no subscription notice covers it, and the
 * knob is swiped along the swipe area to turn crash detection on; the app has no crash SDK key, so its
 * set-up ends there.
 */
@RunWith(RobolectricTestRunner::class)
class CarSafetyTabTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun theKnobIsSwipedToTurnCrashDetectionOn() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val host = Host()
        host.launch()
        host.await("the login screen") { host.top is LoginDashboard }
        host.view<Button>(com.lansalor.commonaccount.R.id.action_log_in).performClick()
        host.await("the login form") { host.top is LoginActivity }
        host.view<EditText>(com.lansalor.commonaccount.R.id.email).setText(AccountApi.DEMO_EMAIL)
        host.view<EditText>(com.lansalor.commonaccount.R.id.password).setText(AccountApi.DEMO_PASSWORD)
        host.view<Button>(com.lansalor.commonaccount.R.id.action_sign_in).performClick()
        host.await("the main screen") { host.top is MainActivity }

        host.view<View>(R.id.navCarSafety).performClick()
        host.await("the car tab") { host.top.findViewById<View>(R.id.swipe_dispatch_knob)?.isShown == true }
        val police = host.top.getString(R.string.dispatch_help_police)
        assertEquals(host.top.getString(R.string.swipe_dispatch_title, police), host.view<TextView>(R.id.swipe_dispatch_title).text.toString())
        assertFalse(host.view<View>(R.id.subscription_expired_layout).isShown) // the demo user's plan is on
        val knob = host.view<View>(R.id.swipe_dispatch_knob)
        val area = host.view<TextView>(R.id.swipe_dispatch_swipe_area)
        assertTrue(knob.width > 0 && knob.height > 0 && knob.left == area.left)

        // the user has allowed what crash detection needs
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        fun touch(action: Int, x: Float) {
            knob.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, knob.y + 10, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        touch(MotionEvent.ACTION_DOWN, knob.x + 10)
        touch(MotionEvent.ACTION_MOVE, area.right.toFloat())
        touch(MotionEvent.ACTION_UP, area.right.toFloat())
        host.await("crash detection on") { area.text == host.top.getString(R.string.car_enabled) }
        assertFalse(ZenManager.getInstance().isSdkInitialized(app))
    }
}
