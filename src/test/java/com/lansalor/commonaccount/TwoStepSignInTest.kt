package com.lansalor.commonaccount

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lansalor.commonaccount.util.Util
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.AccountApi
import stubserver.BackendApi

/** Signing in from the launcher with 2-step verification on: the code sent to the SMS factor. */
@RunWith(RobolectricTestRunner::class)
class TwoStepSignInTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    /**
     * endProcess reads this, so it must be set before anything in the test can fail.
     */
    private lateinit var host: Host

    @After
    fun endProcess() {
        AccountTestSupport.leave(host)
        AppProcess.end()
    }

    @Test
    fun aWrongCodeThenTheRightOneReachesTheMainScreen() {
        val account = AccountApi.addAccount("tia@example.com", "Secret1pass", "Tia", "Moss", true).apply { mfa = true }
        // The SMS factor's number is the user's phone, so the masked number checked below comes
        // from it.
        AccountApi.addFactor(account.email, "SMS", "SECONDARY", "15551230000")
        BackendApi.addOnboardedUser(account.id, "Tia", "Moss", account.email, "Secret1pass", "15551230000", "2468")
        host = Host()
        AccountTestSupport.logIn(host, account.email)

        host.await("the code screen") { host.top.findViewById<View>(R.id.pinView)?.isShown == true }
        // the screen names where the code went, the number masked
        assertTrue(host.view<TextView>(R.id.verify_identity_para1).text.contains(Util.getMobileNumberHide("15551230000")))
        val code = AccountApi.oneTimeCodeOf(account.email)
        // Whatever the real code is, the one typed here always differs from it.
        host.view<EditText>(R.id.pinView).setText(if (code == "123456") "654321" else "123456")
        host.view<Button>(R.id.action_verify).performClick()
        val error = host.view<TextView>(R.id.pinview_error)
        host.await("the wrong code's error") { error.isShown }
        // Compared with the resource, so the check follows the app's wording in any locale.
        assertEquals(host.top.getString(R.string.cam_invalid_otp), error.text.toString())

        host.view<EditText>(R.id.pinView).setText(code)
        host.view<Button>(R.id.action_verify).performClick()
        // the phone is paired as a trusted device, then named
        host.await("the device-naming step") { host.top.findViewById<View>(R.id.device_name)?.isShown == true }
        host.view<EditText>(R.id.device_name).setText("Tia phone")
        host.view<Button>(R.id.action_got_it).performClick()
        host.await("the main screen") { host.top is MainActivity }
    }
}
