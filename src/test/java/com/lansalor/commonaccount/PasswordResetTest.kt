package com.lansalor.commonaccount

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.lansalor.commonaccount.Activity.ForgotPasswordActivity
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.safe.AppProcess
import com.lansalor.safe.start.Host
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.AccountApi

/** "Forgot password" from the launcher's login: an unknown e-mail is told apart, a known one gets its reset e-mail. */
@RunWith(RobolectricTestRunner::class)
class PasswordResetTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun onlyAKnownEmailGetsAResetEmail() {
        AccountApi.addAccount("reset@example.com", "Secret1pass", "Ray", "Stone", true)
        // This is set before launch so that every screen opens in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true) // a phone's screen, touched
        val host = Host()
        host.launch()
        host.await("the login screen") { host.top is LoginDashboard }
        host.view<Button>(R.id.action_log_in).performClick()
        host.await("the login form") { host.top is LoginActivity }
        host.view<View>(R.id.action_forgot_password).performClick()
        host.await("the reset form") { host.top is ForgotPasswordActivity }

        // An unknown e-mail keeps the form open with an error on its field, so the same field can
        // be tried again.
        host.view<EditText>(R.id.email_forgot_password).setText("nobody@example.com")
        host.view<Button>(R.id.action_reset_password).performClick()
        val field = host.view<TextInputLayout>(R.id.forgot_password_input_layout)
        host.await("the refusal") { field.error != null }
        assertEquals(host.top.getString(R.string.cam_Account_not_found), field.error.toString())

        host.view<EditText>(R.id.email_forgot_password).setText("reset@example.com")
        host.view<Button>(R.id.action_reset_password).performClick()
        // A reset e-mail counts as sent only once the second step of the form is visible.
        host.await("the sent e-mail") { host.view<View>(R.id.forgotPasswordStep2).visibility == View.VISIBLE }
        // The host is closed here, because the class's @After only ends the process.
        host.close()
    }
}
