package com.lansalor.safe.dashboard

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.lansalor.data.repositories.WidgetDataRepository
import com.lansalor.logger.utils.getLogDir
import com.lansalor.safe.AppProcess
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.DashboardTestSupport.awaitScreen
import com.lansalor.safe.dashboard.DashboardTestSupport.view
import com.lansalor.commonaccount.AccountTestSupport.waitFor
import com.lansalor.safe.dashboard.about.AboutFragment
import com.lansalor.safe.dashboard.deleteAccount.DeleteAccountFragment
import com.lansalor.safe.dashboard.dispatchHelp.DispatchHelpFragment
import com.lansalor.safe.dashboard.subscriptionExpiration.TrialDaysRemainingFragment
import com.lansalor.safe.dashboard.userProfile.UserProfileFragment
import com.lansalor.safe.debugMenu.DebugMenuActivity
import com.lansalor.safe.pinTraining.createEnterPin.CreatePinViewModel
import com.lansalor.safe.registration.phone.PhoneViewModel
import com.lansalor.safe.registration.verification.RegistrationVerificationViewModel
import com.lansalor.safe.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.BackendApi
import testsupport.Await
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The profile's About and delete-account screens, and what the user's plan opens on the main screen. */
@RunWith(RobolectricTestRunner::class)
class ProfileAndPlanTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val app = ApplicationProvider.getApplicationContext<ArloSafeApplication>()
    private val host by lazy { Host() }

    @After
    fun end() {
        host.close()
        AppProcess.end()
    }

    /** A new user signs in and goes through onboarding's phone number, code and PIN; returns the user id. */
    private fun onboard(email: String): String {
        val userId = AppProcess.signIn(email)
        // Each step waits for its view model's success before the next step starts, as the backend
        // requires the number before the code.
        PhoneViewModel().apply { sendUserInformation("15551234567") }.also { phone -> waitFor("the number") { phone.success.value == true } }
        // The code the backend issued for this user's number.
        RegistrationVerificationViewModel().apply { verifyPhoneNumber("15551234567", BackendApi.verificationCodeOf(userId)) }
            .also { code -> waitFor("the code") { code.success.value == true } }
        CreatePinViewModel(WidgetDataRepository(app)).apply { createPin("2468") }.also { pin -> waitFor("the PIN") { pin.success.value == true } }
        return userId
    }

    private fun launchMain(): MainActivity {
        host.launch()
        host.await("the main screen") { host.top is MainActivity }
        return host.top as MainActivity
    }

    private fun openProfileEntry(main: MainActivity, entry: Int) {
        main.findViewById<View>(R.id.profile_icon).performClick()
        awaitScreen<UserProfileFragment>(main).view<View>(entry).performClick()
    }

    @Test
    fun aboutShowsTheAppVersionAndItsLongPressOpensTheDebugMenu() {
        onboard("about@example.com")
        val main = launchMain()
        openProfileEntry(main, R.id.user_profile_about)
        val version = awaitScreen<AboutFragment>(main).view<TextView>(R.id.about_version)
        // The version name with the version code in brackets.
        assertEquals("1.3.0 (11)", version.text.toString())

        version.performLongClick()
        // A long press starts only an intent; nextStartedActivity reads it without running the
        // activity.
        assertEquals(DebugMenuActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aWrongPasswordOnDeleteAccountShowsTheInvalidCredentialsMessage() {
        onboard("leave@example.com")
        val main = launchMain()
        openProfileEntry(main, R.id.user_profile_delete_account)
        val form = awaitScreen<DeleteAccountFragment>(main)
        form.view<EditText>(R.id.email_text_input).setText("leave@example.com")
        form.view<EditText>(R.id.password_text_input).setText("Wrong1pass")
        form.view<View>(R.id.confirm_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val message = main.getString(R.string.delete_account_invalid_credentials_dialog_message)
        waitFor("the error") { (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text?.toString() == message }
        // and the failure is in the app's log files, which the top bar's logo shares
        waitFor("the logged failure") { getLogDir(app).listFiles().orEmpty().any { "ArloAPIError" in it.readText() } }
    }

    @Test
    fun aUserGivenATrialSeesTheDaysThatRemain() {
        val userId = onboard("trial@example.com")
        // 5 days plus 1 hour ahead (435,600,000 ms), so a whole-day count still gives 5 after the
        // time the test takes.
        BackendApi.givePlan(userId, true, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(5) + TimeUnit.HOURS.toMillis(1))
        val main = launchMain()
        // the home screen asks for the plan once the alarm state has settled (a debounce on the clock)
        Await.until("the trial popup", clockStep = Duration.ofMillis(100)) { DashboardTestSupport.topFragment(main) is TrialDaysRemainingFragment }
        val popup = awaitScreen<TrialDaysRemainingFragment>(main)
        val title = popup.view<TextView>(R.id.subscription_validation_title).text.toString()
        // The plural form chosen for 5 and filled with 5, in the screen's own resources.
        assertTrue(title, title.contains(popup.resources.getQuantityString(R.plurals.subscription_information_days_left, 5, 5)))
    }

    @Test
    fun theUnpaidUsersDispatchStaysLocked() {
        onboard("basic@example.com")
        val main = launchMain()
        // The plan is known before the tap, so the dispatch screen opens with the locked state.
        waitFor("the plan check") { main.sharedViewModel.subscriptionPlanRequired.value != null }
        main.findViewById<View>(R.id.dispatch_icon).performClick()
        // under the location prompt that the screen opens with
        val screens = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager
        waitFor("the dispatch screen") { screens.fragments.any { it is DispatchHelpFragment && it.view != null } }
        // The dispatch screen lies under the location prompt, so it is found by its type, not as
        // the top fragment.
        val dispatch = screens.fragments.filterIsInstance<DispatchHelpFragment>().single()
        assertEquals(View.VISIBLE, dispatch.view<View>(R.id.subscription_needed_text).visibility)
    }
}
