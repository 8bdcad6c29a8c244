package com.lansalor.commonaccount

import android.widget.Button
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.singleton.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.lansalor.safe.AppProcess
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.AccountApi
import testsupport.Await

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private lateinit var cam: CommonAccountManager

    @Before
    fun setUp() {
        cam = CommonAccountManager.getInstance()
        AppProcess.start()
    }

    @After
    fun end() = AppProcess.end()

    /**
     * Networks are named after setup() but before the click, because the sign-in checks for a
     * network.
     */
    private fun logIn(email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        AccountTestSupport.nameNetworks(activity)
        activity.findViewById<EditText>(R.id.email).setText(email)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<Button>(R.id.action_sign_in).performClick()
        return activity
    }

    @Test
    fun logsInWithEmailAndPassword() {
        AccountApi.addAccount("ann@example.com", "Secret1pass", "Ann", "Lee", true)

        logIn("ann@example.com", "Secret1pass")

        // A non-null userInfo marks a finished login; the token and stored e-mail are checked
        // after it.
        Await.until("login success") { cam.userInfo != null }
        assertTrue(cam.accessToken.isNotEmpty())
        assertEquals("ann@example.com", PreferenceManager.getInstance(cam.appContext).email)
        assertEquals("Ann", cam.userInfo.firstName)
    }

    @Test
    fun wrongPasswordIsReported() {
        AccountApi.addAccount("bob@example.com", "Secret1pass", "Bob", "Ray", true)

        // The session is taken before the refused login, so the later check shows a wrong password
        // leaves it unchanged.
        val session = cam.accessToken
        val activity = logIn("bob@example.com", "Wrong1pass")

        val passwordLayout = activity.findViewById<TextInputLayout>(R.id.password_input_layout)
        // The refusal shows on the password field's layout, not as a dialog.
        Await.until("the error") { passwordLayout.error != null }
        assertEquals(activity.getString(R.string.cam_alert_invalid_credentials), passwordLayout.error.toString())
        assertEquals(session, cam.accessToken)
    }
}
