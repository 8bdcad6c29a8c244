package com.lansalor.commonaccount

import android.app.Application
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.commonaccount.Controller.RestController
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.util.accesstoken.saveFullyBakedAccessTokenFromOneCloudResponse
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
    /**
     * Each test gets the manager from initialize(), which starts it logged out with an empty
     * events list.
     */
    private lateinit var cam: CommonAccountManager

    @Before
    fun setUp() {
        cam = AccountTestSupport.initialize()
    }

    /** Signs in through the account API, as the login screen does, without its checks of the account; keeps the session's token. */
    private fun signIn(email: String, password: String) {
        var answer: OneCloudResponse? = null
        cam.authMfaUsingOneCloud(email, password, object : RestController.MethodsCallback<OneCloudResponse> {
            override fun success(response: OneCloudResponse) {
                answer = response
            }

            // Rethrowing makes a refused sign-in fail the test instead of leaving answer null
            // until the wait gives up.
            override fun failure(t: Throwable): Unit = throw t

            override fun error(e: String): Unit = throw IllegalStateException(e)
        })
        Await.until("sign-in") { answer != null }
        // The token is stored from the response so that cam.accessToken returns this session's
        // token afterwards.
        saveFullyBakedAccessTokenFromOneCloudResponse(answer, cam.appContext)
        PreferenceManager.getInstance(cam.appContext).email = email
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
        // The wait also ends on a "logout" event, because an empty token gets no callback at all
        // and only logs out.
        Await.until("the token check", timeoutMs = 3000) { result != null || "logout" in AccountTestSupport.events }
        return result
    }

    @Test
    fun aTokenIsValidOnlyForAConfirmedAccount() {
        AccountApi.addAccount("fay@example.com", "Secret1pass", "Fay", "Hill", true)
        signIn("fay@example.com", "Secret1pass")
        assertEquals("valid=true", checkToken(cam.accessToken))
        assertEquals("fay@example.com", PreferenceManager.getInstance(cam.appContext).email)

        AccountApi.addAccount("gus@example.com", "Secret1pass", "Gus", "Ivy", false)
        signIn("gus@example.com", "Secret1pass")
        // The second sign-in replaces the first session; an unconfirmed account's token checks as
        // invalid, not as an error.
        assertEquals("valid=false", checkToken(cam.accessToken))
    }

    @Test
    fun anUnknownTokenExpiresTheSessionAndNoTokenLogsOut() {
        assertEquals("error", checkToken("no-such-token"))
        assertTrue("sessionExpire" in AccountTestSupport.events)

        // An empty token gives null and a logout, while an unknown one gives onError and a session
        // expiry.
        assertEquals(null, checkToken(""))
        assertTrue("logout" in AccountTestSupport.events)
    }
}
