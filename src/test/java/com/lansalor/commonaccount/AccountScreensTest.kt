package com.lansalor.commonaccount

import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.widget.AppCompatCheckBox
import com.lansalor.commonaccount.Activity.MFASettingsActivity
import com.lansalor.commonaccount.Activity.RegistrationActivity
import com.lansalor.commonaccount.Fragment.VerifyEmailFragment
import com.lansalor.commonaccount.Model.Mfa.Item
import com.lansalor.commonaccount.presentation.nameemail.NameEmailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.lansalor.safe.AppProcess
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.AccountApi
import testsupport.Await

/** Creating an account, changing the profile name and listing the 2-step verification factors. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    /**
     * The servers start once per class; each test's process is started and ended around it.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private lateinit var cam: CommonAccountManager

    @Before
    fun setUp() {
        cam = CommonAccountManager.getInstance()
        AppProcess.start()
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun createsAnAccountAndAsksToVerifyTheEmail() {
        AccountApi.addSessionUser("stub-df-user", "stub-df-password") // the service user of the app's settings
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        // This is called on this activity's context, because its ConnectivityManager is its own
        // and the create button's network check reads the type names.
        AccountTestSupport.nameNetworks(activity)
        fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
        type(R.id.first_name, "Cara")
        type(R.id.last_name, "Diaz")
        type(R.id.email, "cara@example.com")
        type(R.id.confirm_email, "cara@example.com")
        type(R.id.password, "Secret1pass")
        type(R.id.confirm_password, "Secret1pass")
        activity.findViewById<AppCompatCheckBox>(R.id.checkBox_terms_condition).isChecked = true

        activity.findViewById<Button>(R.id.create_account_next_button).performClick()

        // The verify screen replaces the form in fragment_container only after the account request
        // is answered.
        Await.until("the verify e-mail screen") {
            activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is VerifyEmailFragment
        }
        // The stub server's copy shows what the form sent, and the manager keeps the new e-mail as
        // the user's.
        val account = AccountApi.account("cara@example.com")
        assertEquals("Cara", account.firstName)
        assertEquals("Diaz", account.lastName)
        assertEquals("cara@example.com", cam.userEmail)
    }

    @Test
    fun changesTheProfileName() {
        AccountApi.addAccount("dan@example.com", "Secret1pass", "Dan", "Fox", true)
        AppProcess.signIn("dan@example.com")
        // This is only created here, so the networks can be named before start() and every later
        // step of the lifecycle sees them named.
        val controller = Robolectric.buildActivity(NameEmailActivity::class.java).create()
        AccountTestSupport.nameNetworks(controller.get())
        val activity = controller.start().resume().visible().get()
        val firstName = activity.findViewById<EditText>(R.id.first_name)
        // The profile loads in the background, so the field is typed into only after it shows the
        // server's name.
        Await.until("the profile") { firstName.text.toString() == "Dan" }

        firstName.setText("Daniel")
        activity.findViewById<Button>(R.id.action_save).performClick()

        // Saving is asynchronous, so the wait reads the server's copy rather than the screen.
        Await.until("the saved name") { AccountApi.account("dan@example.com").firstName == "Daniel" }
        // Only the first name changes, and the stored last name is kept as it was.
        assertEquals("Fox", AccountApi.account("dan@example.com").lastName)
    }

    @Test
    fun listsTheTwoStepVerificationFactors() {
        AccountApi.addAccount("eve@example.com", "Secret1pass", "Eve", "Gray", true)
        AccountApi.addFactor("eve@example.com", "SMS", "SECONDARY", "15551230000")
        AppProcess.signIn("eve@example.com")

        val activity = Robolectric.buildActivity(MFASettingsActivity::class.java).setup().get()

        val list = activity.findViewById<ListView>(R.id.listFactors)
        // The adapter fills once the factors are answered, so the wait runs until it is non-empty.
        Await.until("the factors") { (list.adapter?.count ?: 0) > 0 }
        // Section headers are dropped from the list. The EMAIL factor comes from the account's
        // e-mail, although only SMS was added, and it is listed after it.
        val factors = (0 until list.adapter.count).map { list.adapter.getItem(it) as Item }.filterNot { it.isSectionHeader }
        assertEquals(listOf("SMS" to "15551230000", "EMAIL" to "eve@example.com"), factors.map { it.factorType to it.factorNickName })
        assertTrue((0 until list.adapter.count).any { (list.adapter.getItem(it) as Item).isSectionHeader })
    }
}
