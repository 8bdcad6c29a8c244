package com.lansalor.safe

import android.app.Application
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.datatheorem.android.trustkit.TrustKit
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.logger.ArloLog
import com.lansalor.safe.utils.validation.CamSdkTokenValidator
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import stubserver.AccountApi
import stubserver.BackendApi
import stubserver.StubServer
import syvania.AndroidKeyStoreStandIn

/**
 * The device around the manifest's ArloSafeApplication: the key store and the stand-in servers
 * before it starts, the end of its process after each test (Robolectric keeps static state, and
 * the next test's Application starts TrustKit and the loggers again), and a signed-in user.
 */
object AppProcess {
    fun startServers() {
        end()
        AndroidKeyStoreStandIn.install()
        StubServer.start()
    }

    fun end() {
        ArloLog.removeLoggers()
        TrustKit::class.java.getDeclaredField("trustKitInstance").apply { isAccessible = true }.set(null, null)
        TrustManagerBuilder::class.java.getDeclaredField("baselineTrustManager").apply { isAccessible = true }.set(null, null)
    }

    /** A device has one; Robolectric's is unset. */
    fun setAndroidId() = Settings.Secure.putString(ApplicationProvider.getApplicationContext<Application>().contentResolver,
        Settings.Secure.ANDROID_ID, "0123456789abcdef")

    /** Signs a new user in on the login screen, as the launcher's routing then checks the session; returns the user id. */
    fun signIn(email: String): String {
        setAndroidId()
        AccountApi.addAccount(email, "Secret1pass", "Ann", "Lee", true)
        val cam = CommonAccountManager.getInstance()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        AccountTestSupport.nameNetworks(login)
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.password).setText("Secret1pass")
        login.findViewById<Button>(R.id.action_sign_in).performClick()
        AccountTestSupport.waitFor("the login") { cam.userInfo != null }
        BackendApi.openSession(cam.accessToken, cam.userInfo.id, "Ann", "Lee", email, "Secret1pass")
        var valid: Boolean? = null
        CamSdkTokenValidator.checkTokenIsValid({ valid = true }, { valid = false })
        AccountTestSupport.waitFor("the session check") { valid != null }
        assertTrue(valid!!)
        return cam.userInfo.id
    }
}
