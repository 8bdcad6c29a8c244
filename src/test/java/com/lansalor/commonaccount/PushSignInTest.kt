package com.lansalor.commonaccount

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lansalor.commonaccount.Activity.AuthenticationActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.commonaccount.Activity.LoginSettingsActivity
import com.lansalor.commonaccount.Activity.MFASettingsActivity
import com.lansalor.commonaccount.factors.VerificationMethodAddedFragment
import com.lansalor.commonaccount.presentation.accountprofile.AccountProfileActivity
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.cam.CamSdkEventHandler
import com.lansalor.safe.notifications.ArloSafeMessagingService
import com.lansalor.safe.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.AccountApi
import stubserver.BackendApi
import stubserver.MfaApi
import stubserver.StubServer
import testsupport.Await
import java.net.HttpURLConnection
import java.net.URL

/**
 * This phone trusted from the 2-step verification settings (paired with the MFA server and named),
 * then sign-ins elsewhere that push to it: one approved in the app, one denied from the notification;
 * its own sign-in after a logout, which needs no push; trusted again after the account removed it.
 */
@RunWith(RobolectricTestRunner::class)
class PushSignInTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun endProcess() = AppProcess.end()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** What the phone does beside the app: runs the MFA SDK's services and hands the app the MFA server's pushes, as FCM does. */
    private fun phone() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val service = Class.forName(intent.component!!.className).asSubclass(android.app.Service::class.java)
            if (service.name.startsWith("syvania.")) Robolectric.buildService(service, intent).create().startCommand(0, 1)
        }
        while (true) {
            val push = MfaApi.takePush() ?: break
            val data = Bundle().apply { push.forEach { (key, value) -> putString(key, value) } }
            Robolectric.buildService(ArloSafeMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))
        }
    }

    /** A call to the account service as another device's app makes it: the answer's data, or its meta when refused. */
    private fun account(path: String, token: String?, body: JsonObject): JsonObject {
        val connection = URL("http://127.0.0.1:${StubServer.PORT}/$path/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("accessToken", it) }
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        val answer = JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
        return if (answer.has("data")) answer.getAsJsonObject("data") else answer.getAsJsonObject("meta")
    }

    /** Signs in elsewhere with the password; the account's push factor is asked: returns the half-finished token and the step's code. */
    private fun signInElsewhere(email: String): Pair<String, String> {
        val token = account("ocAuth_PHP_MFA", null, JsonObject().apply { addProperty("email", email); addProperty("password", "Secret1pass") })["token"].asString
        val push = account("ocGetFactors_PHP_MFA", token, JsonObject())["items"].asJsonArray.map { it.asJsonObject }.first { it["factorType"].asString == "PUSH" }
        val step = account("ocStart2FAauth_PHP_MFA", token, JsonObject().apply { addProperty("factorId", push["factorId"].asString) })
        return token to step["factorAuthCode"].asString
    }

    private fun finishElsewhere(step: Pair<String, String>) =
        account("ocFinish2FAauth_PHP_MFA", step.first, JsonObject().apply { addProperty("factorAuthCode", step.second) })

    /** The account, signed in on the web with the code mailed to it, removes this phone. */
    private fun removeThisPhoneOnTheWeb(email: String) {
        val web = account("ocAuth_PHP_MFA", null, JsonObject().apply { addProperty("email", email); addProperty("password", "Secret1pass") })["token"].asString
        val mail = account("ocGetFactors_PHP_MFA", web, JsonObject())["items"].asJsonArray.map { it.asJsonObject }.first { it["factorType"].asString == "EMAIL" }
        val step = account("ocStart2FAauth_PHP_MFA", web, JsonObject().apply { addProperty("factorId", mail["factorId"].asString) })["factorAuthCode"].asString
        val signedIn = account("ocFinish2FAauth_PHP_MFA", web, JsonObject().apply { addProperty("factorAuthCode", step); addProperty("otp", AccountApi.oneTimeCodeOf(email)) })["token"].asString
        account("ocUnpairFactor_PHP_MFA", signedIn, JsonObject().apply { addProperty("factorId", AccountApi.account(email).factors.single { it.factorType == "PUSH" }.factorId) })
    }

    /** The sign-in notification's action with that title, tapped. */
    private fun tapOnNotification(title: Int) {
        val manager = app.getSystemService(NotificationManager::class.java)
        var notification: Notification? = null
        Await.until("the sign-in notification") {
            phone()
            notification = shadowOf(manager).allNotifications.firstOrNull { it.actions?.isNotEmpty() == true }
            notification != null
        }
        notification!!.actions.first { it.title.toString() == app.getString(title) }.actionIntent.send()
    }

    /** From the main screen: Account > Login settings > 2-step verification. */
    private fun openTwoStepSettings(host: Host) {
        AccountTestSupport.openAccountProfile(host)
        host.view<View>(R.id.to_login_settings).performClick()
        host.await("the login settings") { host.top is LoginSettingsActivity }
        val menu = host.view<ListView>(R.id.loginSettingsMenu)
        menu.performItemClick(null, menu.count - 1, 0)
        host.await("the 2-step verification settings") { host.top is MFASettingsActivity }
    }

    /** In the 2-step verification settings: add > this device, paired with the MFA server and named. */
    private fun trustThisPhone(host: Host, name: String) {
        host.view<View>(R.id.cam_two_step_add).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_trust_device).performClick()
        host.await("the device's name") { phone(); host.top.findViewById<View>(R.id.device_name)?.isShown == true }
        host.view<EditText>(R.id.device_name).setText(name)
        host.view<View>(R.id.action_got_it).performClick()
        host.await("the method added") {
            (host.top as MFASettingsActivity).supportFragmentManager.fragments.any { it is VerificationMethodAddedFragment }
        }
    }

    /**
     * An account whose backend user has a verified phone, a PIN and a family, signed in from the launcher,
     * with this phone trusted and named from its 2-step verification settings.
     */
    private fun trustedPhone(email: String, phone: String, name: String): Pair<AccountApi.Account, Host> {
        val account = AccountApi.addAccount(email, "Secret1pass", "Pat", "Roe", true)
        BackendApi.addOnboardedUser(account.id, "Pat", "Roe", account.email, "Secret1pass", phone, "2468")
        val host = Host()
        AccountTestSupport.logIn(host, account.email)
        host.await("the main screen") { host.top is MainActivity }
        openTwoStepSettings(host)
        trustThisPhone(host, name)
        return account to host
    }

    @Test
    fun thisPhonePairedThenApprovesOneSignInAndDeniesAnother() {
        val (account, host) = trustedPhone("pat@example.com", "15551230002", "Pat's phone")
        val factor = AccountApi.account(account.email).factors.single { it.factorType == "PUSH" }
        assertEquals("Pat's phone", factor.factorNickname)
        assertEquals("PRIMARY", factor.factorRole)

        // a sign-in elsewhere asks this phone, in the app on screen: approved
        val approved = signInElsewhere(account.email)
        assertEquals(9233, finishElsewhere(approved)["error"].asInt)
        host.await("the sign-in request") { phone(); host.top is AuthenticationActivity }
        host.view<View>(R.id.action_approve).performClick()
        host.await("the approved sign-in") { finishElsewhere(approved).has("authCompleted") }

        // the user leaves the app: the next one asks in a notification, denied
        AccountTestSupport.leave(host)
        val denied = signInElsewhere(account.email)
        tapOnNotification(R.string.cam_deny)
        Await.until("the denied sign-in") { finishElsewhere(denied)["error"]?.asInt == 9239 }
    }

    @Test
    fun namingThisPhoneAtSignInAsksTheServiceOnEveryTap() {
        val account = AccountApi.addAccount("ned@example.com", "Secret1pass", "Ned", "Roe", true).apply { mfa = true }
        BackendApi.addOnboardedUser(account.id, "Ned", "Roe", account.email, "Secret1pass", "15551230005", "2468")
        val host = Host()
        AccountTestSupport.logIn(host, account.email)
        host.await("the code screen") { host.top.findViewById<View>(R.id.pinView)?.isShown == true }
        host.view<EditText>(R.id.pinView).setText(AccountApi.oneTimeCodeOf(account.email))
        host.view<View>(R.id.action_verify).performClick()
        host.await("the device's name") { host.top.findViewById<View>(R.id.device_name)?.isShown == true }

        // meanwhile the account removes this phone on the web
        removeThisPhoneOnTheWeb(account.email)

        // each tap on Got it saves the name at the service: refused, the form is offered again
        host.view<EditText>(R.id.device_name).setText("Ned's phone")
        val gotIt = host.view<View>(R.id.action_got_it)
        repeat(2) {
            gotIt.performClick()
            host.await("the refused name") { gotIt.isEnabled || host.top is MainActivity }
            assertTrue(gotIt.isEnabled)
        }
    }

    @Test
    fun aTrustedPhoneLogsOutAndSignsInAgainWithNoPush() {
        val (account, host) = trustedPhone("lou@example.com", "15551230003", "Lou's phone")

        // back to the account page: Log out. The app ends the session and restarts itself before the
        // profile below shows again (shown once the session is gone, its device check is refused and
        // the app takes that for an expired session: the first commit's own race)
        while (host.top !is AccountProfileActivity) {
            host.top.finish()
            host.await("the screen below") { !host.top.isFinishing }
        }
        host.view<View>(R.id.action_logout).performClick()
        Await.until("the logout") { CommonAccountManager.getInstance().accessToken.isEmpty() && !CamSdkEventHandler.isLogoutInProgress }
        host.await("the login screen") { host.top is LoginDashboard }
        AccountTestSupport.logIn(host, account.email)
        host.await("the main screen") { host.top is MainActivity }
        assertNull(MfaApi.takePush())
    }

    @Test
    fun thisPhoneRemovedElsewhereThenTrustedAgainFromTheSettingsEndsPaired() {
        val (account, host) = trustedPhone("kit@example.com", "15551230004", "Kit's phone")
        host.view<View>(R.id.action_continue).performClick()

        removeThisPhoneOnTheWeb(account.email)

        trustThisPhone(host, "Kit's phone again")
        assertEquals("Kit's phone again", AccountApi.account(account.email).factors.single { it.factorType == "PUSH" }.factorNickname)
        assertNotNull(MfaApi.deviceOfPayload(syvania.PingID.getInstance().generatePayload()))
    }
}
