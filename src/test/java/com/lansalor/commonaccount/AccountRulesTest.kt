package com.lansalor.commonaccount

import android.app.Application
import com.lansalor.commonaccount.singleton.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.AccountApi
import testsupport.Await

/** The token check the account screens rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountRulesTest {
    private lateinit var cam: CommonAccountManager

    @Before
    fun setUp() {
        cam = AccountTestSupport.initialize()
    }

    /** isValid(true) or (false), onError(message), or null when the check answered nothing. */
    private fun checkToken(token: String): String? {
        var result: String? = null
        cam.isTokenValid(token, object : isAccessTokenValidCallback {
            override fun isValid(isValidToken: Boolean) {
                result = "valid=$isValidToken"
            }

            override fun onError(errorMessage: String) {
                result = "error"
            }
        })
        Await.until("the token check", timeoutMs = 3000) { result != null || "logout" in AccountTestSupport.events }
        return result
    }

    @Test
    fun aTokenIsValidOnlyForAConfirmedAccount() {
        AccountApi.addAccount("fay@example.com", "Secret1pass", "Fay", "Hill", true)
        AccountTestSupport.signIn(cam, "fay@example.com", "Secret1pass")
        assertEquals("valid=true", checkToken(cam.accessToken))
        assertEquals("fay@example.com", PreferenceManager.getInstance(cam.appContext).email)

        AccountApi.addAccount("gus@example.com", "Secret1pass", "Gus", "Ivy", false)
        AccountTestSupport.signIn(cam, "gus@example.com", "Secret1pass")
        assertEquals("valid=false", checkToken(cam.accessToken))
    }

    @Test
    fun anUnknownTokenExpiresTheSessionAndNoTokenLogsOut() {
        assertEquals("error", checkToken("no-such-token"))
        assertTrue("sessionExpire" in AccountTestSupport.events)

        assertEquals(null, checkToken(""))
        assertTrue("logout" in AccountTestSupport.events)
    }
}
