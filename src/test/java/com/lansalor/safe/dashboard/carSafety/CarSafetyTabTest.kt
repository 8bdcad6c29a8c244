package com.lansalor.safe.dashboard.carSafety

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.AccountApi

/**
 * The car tab from the launcher: its title names the service, its knob sits on the start of the swipe
 * area, and a plan without crash detection gets the subscription notice over it.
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
    fun theCarTabShowsItsSwitchAndThePlansNotice() {
        CommonAccountManager.getInstance().logout() // nobody is signed in on this phone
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
        val knob = host.view<View>(R.id.swipe_dispatch_knob)
        val area = host.view<TextView>(R.id.swipe_dispatch_swipe_area)
        assertTrue(knob.width > 0 && knob.height > 0 && knob.left == area.left && area.width > 2 * knob.width)
        // the demo user's basic plan has no crash detection: the subscription notice covers the tab
        assertTrue(host.view<View>(R.id.subscription_expired_layout).isShown)
    }
}
