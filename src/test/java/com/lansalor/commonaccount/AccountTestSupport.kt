package com.lansalor.commonaccount

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.lansalor.logger.ArloLog
import com.lansalor.safe.MainActivity
import com.lansalor.safe.start.Host
import com.lansalor.logger.initializeBaseLoggers
import com.lansalor.logger.utils.getLogDir
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.commonaccount.presentation.accountprofile.AccountProfileActivity
import stubserver.StubServer
import syvania.AndroidKeyStoreStandIn
import testsupport.Await

/**
 * What the host app does before the account screens run: CommonAccountManager.initialize with the
 * base URL of the account service (here the stand-in, StubServer) and the SDK events listener.
 */
object AccountTestSupport {
    /**
     * This is the stub server's address on loopback, given to the manager as the account service's
     * base URL.
     */
    val baseUrl = "http://127.0.0.1:${StubServer.PORT}/"

    /** The SDK events the host hears, by name. */
    val events = mutableListOf<String>()

    /**
     * The server and key store come first, since initialize and PreferenceManager use them;
     * loggers are removed and then added at ERROR_LEVEL so an earlier test's loggers do not stack.
     */
    fun initialize(): CommonAccountManager {
        StubServer.start()
        installKeyStore()
        val app = ApplicationProvider.getApplicationContext<Application>()
        ArloLog.removeLoggers()
        ArloLog.initializeBaseLoggers(ArloLog.ERROR_LEVEL, getLogDir(app))
        return CommonAccountManager.getInstance().apply {
            initialize(app, "stub-df-api-key", AccountTestSupport.baseUrl, null, null)
            // the manager and its preferences outlive a test here: each test starts logged out
            logout()
            // the rest of the host's setup (safe/cam/CamSdkEventHandler.setupCamSdk), without the
            // MFA SDK, fingerprints and API logs
            setCamSDKEvents(RecordingEvents())
            setConsumerType(CamConsumerType.SAFE)
            setUX4Enabled(true)
            setChangeEmailInSettingsMenuEnabled(false)
            setLogoutButtonEnabled(true)
            setAlexaPinEnabled(false)
            setVerisureCountriesList(emptyList())
            setEnviromentSource("stub")
            // These must match the session user a test adds to AccountApi (stub-df-user /
            // stub-df-password) for calls that need that session.
            setDreamFactorySesssion("stub-df-user", "stub-df-password", 3600)
            setMfaReminderTimeStamp(1)
            // This is cleared last: logout() runs before the recorder is set, so its event can
            // reach an earlier test's recorder, and is dropped here.
            events.clear()
        }
    }

    /**
     * Robolectric has no Android key store: the test stand-in of the MFA SDK's tests, where
     * PreferenceManager makes the AES key it encrypts tokens and user data with.
     */
    private fun installKeyStore() = AndroidKeyStoreStandIn.install()

    /**
     * Robolectric's networks have no type name, which Util.isNetworkAvailable reads: the names a
     * device gives them, on the ConnectivityManager of the given context (each has its own here).
     */
    fun nameNetworks(context: Context) {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        // mTypeName is a private field of NetworkInfo, reached by reflection.
        val typeName = NetworkInfo::class.java.getDeclaredField("mTypeName").apply { isAccessible = true }
        @Suppress("DEPRECATION")
        for (info in connectivityManager.allNetworkInfo) {
            // Only WIFI networks are named WIFI; every other type is named MOBILE.
            typeName.set(info, if (info.type == ConnectivityManager.TYPE_WIFI) "WIFI" else "MOBILE")
        }
    }

    /** From the launcher: the login screen, its form, the e-mail and password, then sign in. */
    fun logIn(host: Host, email: String, password: String = "Secret1pass") {
        host.launch()
        signIn(host, email, password)
    }

    /** On the login screen: its form, the e-mail and password, then sign in. */
    fun signIn(host: Host, email: String, password: String = "Secret1pass") {
        // Each screen is awaited before its views are touched, since host.view reads the top
        // screen.
        host.await("the login screen") { host.top is LoginDashboard }
        host.view<Button>(R.id.action_log_in).performClick()
        host.await("the login form") { host.top is LoginActivity }
        host.view<EditText>(R.id.email).setText(email)
        host.view<EditText>(R.id.password).setText(password)
        host.view<Button>(R.id.action_sign_in).performClick()
    }

    /** From the main screen: the profile, then its account page. */
    fun openAccountProfile(host: Host) {
        host.view<View>(com.lansalor.safe.R.id.profile_icon).performClick()
        host.await("the profile") { host.top.findViewById<View>(com.lansalor.safe.R.id.user_profile_details_container)?.isShown == true }
        host.view<View>(com.lansalor.safe.R.id.user_profile_details_container).performClick()
        host.await("the account profile") { host.top is AccountProfileActivity }
    }

    /** The user leaves the app from where it is: back to the main screen, then out of it. */
    fun leave(host: Host) {
        // Screens above the main one are finished one at a time, waiting until each is gone, so
        // close() starts from the main screen.
        while (host.top !is MainActivity) {
            host.top.finish()
            host.await("the screen below") { !host.top.isFinishing }
        }
        host.close()
    }

    /**
     * The MFA SDK's session, which a new process starts without (its pairing is read once per
     * process): AppProcess.end() and the SDK's own tests end it.
     */
    @JvmStatic
    fun endMfaSdk() {
        // PingID's instance is cleared, and SdkSession's instance is replaced by a fresh one made
        // through its private constructor.
        syvania.PingID::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val session = syvania.SdkSession::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        syvania.SdkSession::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, session)
        // so that the next start's setMultiFactorAuthEnabled initialises the SDK again
        CommonAccountManager::class.java.getDeclaredField("pingIdAppId").apply { isAccessible = true }.set(CommonAccountManager.getInstance(), null)
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) = Await.until(what, timeoutMs) { condition() }

    /**
     * This records each event by name in events. onNetworkError keeps the message, and
     * onSaveFullyBakedToken records only that a token came, not the token itself.
     */
    private class RecordingEvents : CamSdkEvents {
        override fun onLoginSuccess() { events += "loginSuccess" }
        override fun onLogout() { events += "logout" }
        override fun onRegistrationSuccess() { events += "registrationSuccess" }
        override fun onChangePasswordSuccess() { events += "changePasswordSuccess" }
        override fun onChangeEmailSuccess() { events += "changeEmailSuccess" }
        override fun onNetworkError(t: Throwable) { events += "networkError ${t.message}" }
        override fun onSessionExpire(performBackgroundReinitialization: Boolean) { events += "sessionExpire" }
        override fun onMailProgramSwitchedOff() { events += "mailProgramSwitchedOff" }
        override fun onDeveloperMenuRequested() {}
        override fun onLoggerRequested() {}
        override fun disconnectUserOnForcedLogout() { events += "forcedLogout" }
        override fun onCamSDKBackpress() {}
        override fun onRegistrationFlowStartRequested() {}
        override fun onDeviceUntrusted() {}
        override fun onSaveFullyBakedToken(token: String?) { events += "fullyBakedToken" }
    }
}
