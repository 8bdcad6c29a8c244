package com.lansalor.commonaccount

import android.view.View
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.AccountApi
import stubserver.BackendApi

/**
 * A logout from the account page, from the launcher: the app restarts on its login screen, from
 * which Back leaves it, or the next user signs in; each test's process sees none of the last
 * one's screens.
 */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun endProcess() = AppProcess.end()

    /**
     * JUnit makes a new instance for every test, so each test has its own Host.
     */
    private val host = Host()

    /**
     * An onboarded account signed in from the launcher, then logged out from its account page: the app
     * restarts on the login screen, or asks for that user's password again when the main screen's
     * device check, refused once the session is gone, comes first (the app's own race).
     */
    private fun loggedOut(email: String) {
        val account = AccountApi.addAccount(email, "Secret1pass", "Eve", "Moor", true)
        // The backend user has the account's id, e-mail and password, so the launcher can get past
        // login to the main screen.
        BackendApi.addOnboardedUser(account.id, "Eve", "Moor", email, "Secret1pass", "15551230010", "2468")
        AccountTestSupport.logIn(host, email)
        host.await("the main screen") { host.top is MainActivity }
        // The main screen is kept so the test can check it is destroyed by the logout, not just
        // covered.
        val main = host.top
        AccountTestSupport.openAccountProfile(host)
        host.view<View>(R.id.action_logout).performClick()
        // Either login screen is accepted, because of the race described above.
        host.await("the login screen") { main.isDestroyed && (host.top is LoginDashboard || host.top is LoginActivity) }
    }

    @Test
    fun afterALogoutBackLeavesTheApp() {
        loggedOut("eve@example.com")
        // the Back key
        @Suppress("DEPRECATION") host.top.onBackPressed()
        // Back from the login screen closes it, and no screen remains.
        host.await("the app left") { host.screens.isEmpty() }
    }

    @Test
    fun anotherUserSignsInAfterALogoutAndIsOnTheMainScreen() {
        loggedOut("moe@example.com")
        val next = AccountApi.addAccount("ida@example.com", "Secret1pass", "Ida", "Lund", true)
        BackendApi.addOnboardedUser(next.id, "Ida", "Lund", next.email, "Secret1pass", "15551230011", "2468")
        // asked for the last user's password (the race above): Log out there first
        if (host.top is LoginActivity) host.view<View>(R.id.action_logout).performClick()
        AccountTestSupport.signIn(host, next.email)
        host.await("the main screen") { host.top is MainActivity }
        // Only the main screen is left, with no login screen below it.
        assertEquals(listOf(MainActivity::class.java), host.screens)
        // The app's user id is now the new account's, not the one that logged out.
        assertEquals(next.id, AppArchitecture.getUserId())
    }
}
