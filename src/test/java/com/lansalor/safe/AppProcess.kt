package com.lansalor.safe

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.datatheorem.android.trustkit.TrustKit
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder
import com.lansalor.ble.service.BluetoothService
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.logger.ArloLog
import com.lansalor.safe.utils.validation.CamSdkTokenValidator
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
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

    /** TrustKit, once per process as the app starts it; true when this call set it up. */
    fun startTrustKit(app: Application): Boolean {
        if (runCatching { TrustKit.getInstance() }.isSuccess) return false
        TrustKit.initializeWithNetworkSecurityConfiguration(app, com.lansalor.safe.R.xml.network_security_config)
        return true
    }

    /** A device has one; Robolectric's is unset. */
    fun setAndroidId(id: String = "0123456789abcdef") = Settings.Secure.putString(
        ApplicationProvider.getApplicationContext<Application>().contentResolver, Settings.Secure.ANDROID_ID, id)

    /** The app's bound Bluetooth service, in its own process: the device creates it and hands over its binder. */
    fun bindBluetoothService(): ServiceController<BluetoothService> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = Robolectric.buildService(BluetoothService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java), service.get().onBind(Intent()))
        return service
    }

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
