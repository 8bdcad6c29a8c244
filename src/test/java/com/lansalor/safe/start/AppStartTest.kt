package com.lansalor.safe.start

import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.commonaccount.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import javax.imageio.ImageIO

/**
 * The app's start as its users start it (the README's start command): the manifest's Application,
 * the launcher, the stand-in servers. Prints the screen's texts and writes its screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() {
            println("[dbg] beforeClass trustkit=" + runCatching { com.datatheorem.android.trustkit.TrustKit.getInstance() }.isSuccess + " loader=" + Host::class.java.classLoader)
            Host.endProcess()
            Host.startServers()
        }
    }

    @After
    fun endProcess() = Host.endProcess()

    @Test
    fun aNewUserIsShownTheLoginScreen() {
        val host = Host()
        host.launch()
        host.await("the login screen") { host.top is LoginDashboard }

        val screenshot = ImageIO.read(host.show("start"))
        assertEquals(listOf(host.top.getString(R.string.cam_action_log_in), host.top.getString(R.string.cam_action_create_account)), host.texts())
        val colours = (0 until screenshot.height step 8).flatMap { y -> (0 until screenshot.width step 8).map { x -> screenshot.getRGB(x, y) } }.toSet()
        assertTrue("blank screenshot", colours.size > 2)
    }
}
