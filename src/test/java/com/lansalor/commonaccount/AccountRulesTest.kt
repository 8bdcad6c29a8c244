package com.lansalor.commonaccount

import android.app.Application
import com.lansalor.commonaccount.Activity.ChangePasswordActivity
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Model.OneCloud.Meta
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.commonaccount.Controller.RestController
import com.lansalor.commonaccount.util.Util
import com.lansalor.commonaccount.util.accesstoken.saveFullyBakedAccessTokenFromOneCloudResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.AccountApi
import testsupport.Await

/** The token check and the error-code rules the account screens rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountRulesTest {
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

            override fun failure(t: Throwable): Unit = throw t

            override fun error(e: String): Unit = throw IllegalStateException(e)
        })
        Await.until("sign-in") { answer != null }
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
        assertEquals("valid=false", checkToken(cam.accessToken))
    }

    @Test
    fun anUnknownTokenExpiresTheSessionAndNoTokenLogsOut() {
        assertEquals("error", checkToken("no-such-token"))
        assertTrue("sessionExpire" in AccountTestSupport.events)

        assertEquals(null, checkToken(""))
        assertTrue("logout" in AccountTestSupport.events)
    }

    private fun failure(error: Int) = OneCloudResponse().apply {
        meta = Meta().apply {
            code = 400
            this.error = error
        }
    }

    @Test
    fun errorCodesBecomeTheirMessages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // wrong credentials on the login screen
        assertEquals(login.getString(R.string.cam_alert_invalid_credentials), Util.handleResponseError(failure(9016), login))
        // other codes through assets/error_codes.json, unknown ones as the common error
        assertEquals(login.getString(R.string.cam_ERRORS_MAXIMUM_PERMITTED_TIME_FOR_AUTHENTICATION_HAS_LAPSED), Util.handleResponseError(failure(9238), login))
        assertEquals(login.getString(R.string.cam_common_error), Util.handleResponseError(failure(9999), login))

        val changePassword = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        assertEquals(changePassword.getString(R.string.cam_invalid_password), Util.handleResponseError(failure(9335), changePassword))
        assertEquals(changePassword.getString(R.string.cam_ERRORS_ACCOUNT_ALREADY_EXISTS), Util.handleResponseError(failure(9003), changePassword))
    }
}
