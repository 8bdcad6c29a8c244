package com.lansalor.safe.start

import android.widget.Button
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.commonaccount.R
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.AccountApi
import javax.imageio.ImageIO

/**
 * The app's start as its users start it (the README's start command): the manifest's Application,
 * the launcher, the stand-in servers; then the stand-in's demo account logs in from there and reaches
 * the main screen. Prints each screen's texts and writes its screenshot (target/screenshots/).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun endProcess() = AppProcess.end()

    @Test
    fun aNewUserIsShownTheLoginScreen() {
        val host = Host()
        host.launch()
        host.await("the login screen") { host.top is LoginDashboard }

        // Drawing the screen needs the native graphics mode set on the class.
        val screenshot = ImageIO.read(host.show("start"))
        // The start screen shows exactly these two buttons' texts, in this order.
        assertEquals(listOf(host.top.getString(R.string.cam_action_log_in), host.top.getString(R.string.cam_action_create_account)), host.texts())
        // Samples every 8th pixel in each direction. A 1080×1920 screen gives 135 × 240 = 32,400
        // samples. A blank or single-colour render yields at most two colours.
        val colours = (0 until screenshot.height step 8).flatMap { y -> (0 until screenshot.width step 8).map { x -> screenshot.getRGB(x, y) } }.toSet()
        assertTrue("blank screenshot", colours.size > 2)
    }

    @Test
    fun theDemoAccountLogsInToTheMainScreen() {
        val host = Host()
        host.launch()
        host.await("the login screen") { host.top is LoginDashboard }
        host.view<Button>(R.id.action_log_in).performClick()
        host.await("the login form") { host.top is LoginActivity }

        host.view<EditText>(R.id.email).requestFocus()
        // Signing in with an empty email must stop at the form with the blank-email error.
        host.view<Button>(R.id.action_sign_in).performClick()
        assertEquals(host.top.getString(R.string.cam_error_email_blank), host.view<TextInputLayout>(R.id.email_input_layout).error?.toString())
        host.view<EditText>(R.id.email).setText(AccountApi.DEMO_EMAIL)
        host.view<EditText>(R.id.password).setText(AccountApi.DEMO_PASSWORD)
        host.view<Button>(R.id.action_sign_in).performClick()
        host.await("the main screen") { host.top is MainActivity }

        host.show("main")
        // Fully qualified because the imported R is the account library's.
        val tabs = host.view<BottomNavigationView>(com.lansalor.safe.R.id.menuBottom).menu
        assertEquals(listOf(com.lansalor.safe.R.string.personal_safety, com.lansalor.safe.R.string.family_safety, com.lansalor.safe.R.string.car_safety).map { host.top.getString(it) },
            (0 until tabs.size()).map { tabs.getItem(it).title.toString() })

        // a returning user: the launcher goes straight to the main screen
        host.close()
        // The relaunch reaches the main screen without the login screens, since the user's data
        // survived close.
        host.launch()
        host.await("the main screen again") { host.top is MainActivity }
    }
}
