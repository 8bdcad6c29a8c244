package com.lansalor.safe.dashboard.safetyContacts

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.safe.MainActivity
import com.lansalor.safe.AppProcess
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.DashboardTestSupport
import com.lansalor.safe.dashboard.DashboardTestSupport.awaitScreen
import com.lansalor.safe.dashboard.DashboardTestSupport.view
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.commonaccount.AccountTestSupport.waitFor
import com.lansalor.safe.dashboard.addContact.AddSafetyContactFragment
import com.lansalor.safe.dashboard.addContact.AddSafetyContactNameFragment
import com.lansalor.safe.dashboard.personalSafety.PersonalSafetyFragment
import com.lansalor.safe.start.Host
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.AccountApi
import stubserver.BackendApi
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SafetyContactsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    /**
     * Lazy because Host's init starts the app process. Tests that sign in through AppProcess and
     * DashboardTestSupport never build one.
     */
    private val host by lazy { Host() }

    @After
    fun tearDown() = DashboardTestSupport.tearDown()

    /** An onboarded user (with the paid plan, or Basic) signs in from the launcher: the main screen. */
    private fun logIn(email: String, paid: Boolean = false): MainActivity {
        val account = AccountApi.addAccount(email, "Secret1pass", "Ann", "Lee", true)
        BackendApi.addOnboardedUser(account.id, "Ann", "Lee", email, "Secret1pass", "15551230021", "2468")
        // The plan runs until 30 days from now.
        if (paid) BackendApi.givePlan(account.id, false, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30))
        AccountTestSupport.logIn(host, email)
        host.await("the main screen") { host.top is MainActivity }
        // The cast holds because the await above only returns once the top is a MainActivity.
        return host.top as MainActivity
    }

    /**
     * This returns a reader rather than a value, so waitFor can poll it. Each call looks the sheet
     * up again and gives null while the sheet or its view is absent.
     */
    private fun firstContactName(activity: MainActivity): () -> String? = {
        val sheet: Fragment? = awaitScreen<PersonalSafetyFragment>(activity).childFragmentManager.findFragmentByTag("SafetyContactsFragment")
        sheet?.view?.findViewById<TextView>(R.id.safety_contacts_first_contact_name)?.text?.toString()
    }

    private fun confirmLatestDialog(message: String) {
        // The latest dialog may still be an earlier one, so this waits for this exact message
        // before pressing its positive button.
        waitFor("\"$message\"") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message
        }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** From home: the empty first slot, the add dialog's hint, then the number form. */
    private fun openTheNumberForm(activity: MainActivity) {
        val name = firstContactName(activity)
        // An empty first slot shows the add label in place of a name.
        waitFor("the empty slot") { name() == activity.getString(R.string.safety_contact_add) }
        // The !! holds because the sheet was just found while waiting for the empty slot.
        awaitScreen<PersonalSafetyFragment>(activity).childFragmentManager.findFragmentByTag("SafetyContactsFragment")!!
            .view<View>(R.id.safety_contacts_first_contact_container).performClick()
        awaitScreen<SafetyAddContactDialog>(activity).view<View>(R.id.add_contact_hint_button).performClick()
    }

    /** On the number form: the number, the name the app asks for, then the app's answer, confirmed. */
    private fun addOnTheForm(activity: MainActivity, number: String, firstName: String, lastName: String, answer: String) {
        val add = awaitScreen<AddSafetyContactFragment>(activity)
        add.view<EditText>(R.id.add_contact_field).setText(number)
        add.view<View>(R.id.add_contact_add).performClick()
        // After the number the app asks to save a name. Confirming it leads to the name form.
        confirmLatestDialog(activity.getString(R.string.contacts_save_name_message))
        val naming = awaitScreen<AddSafetyContactNameFragment>(activity)
        naming.view<EditText>(R.id.contact_first_name_field).setText(firstName)
        naming.view<EditText>(R.id.contact_last_name_field).setText(lastName)
        naming.view<View>(R.id.contact_name_button).performClick()
        confirmLatestDialog(answer)
    }

    @Test
    fun aContactAddedFromHomeFillsTheFirstSlot() {
        AppProcess.signIn("sam@dashboard.example")
        val activity = DashboardTestSupport.launchMainActivity()
        val name = firstContactName(activity)
        openTheNumberForm(activity)
        addOnTheForm(activity, "650 253 0001", "Rae", "Lin", activity.getString(R.string.contacts_save_success_message))
        // back on the number form, which the user closes
        awaitScreen<AddSafetyContactFragment>(activity).view<View>(R.id.add_contact_cancel).performClick()
        // The slot fills only once the form is closed and home shows again.
        waitFor("the contact on the home screen") { name() == "Rae Lin" }
    }

    @Test
    fun aThirdContactTakesThePaidPlan() {
        val userId = AppProcess.signIn("kim@dashboard.example")
        val activity = DashboardTestSupport.launchMainActivity()
        openTheNumberForm(activity)
        val saved = activity.getString(R.string.contacts_save_success_message)
        addOnTheForm(activity, "650 253 0002", "Ada", "Kim", saved)
        addOnTheForm(activity, "650 253 0003", "Bo", "Kim", saved)
        // Basic allows two: the plan's notice, then the paid plan takes the third
        addOnTheForm(activity, "650 253 0004", "Cy", "Kim", "The plan allows no more safety contacts")
        // The backend grants the paid plan, valid for 30 days. The same number is then tried again
        // on the same form.
        BackendApi.givePlan(userId, false, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30))
        // With the plan, the same third number is saved.
        addOnTheForm(activity, "650 253 0004", "Cy", "Kim", saved)
    }

    @Test
    fun aContactPickedFromThePhonesContactsFillsTheFirstSlot() {
        val activity = logIn("pia@dashboard.example")
        openTheNumberForm(activity)
        val form = awaitScreen<AddSafetyContactFragment>(activity)
        // once the user lets it read the contacts, the form lists those whose first name holds what is typed
        host.await("the contacts permission") { AppProcess.app.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED }
        form.view<EditText>(R.id.add_contact_field).setText("Mi")
        val list = form.view<RecyclerView>(R.id.add_contact_list)
        host.await("the phone's contacts in the form") { list.childCount > 0 }
        // These are the list's texts top to bottom, as Host.texts reads the shown views. Only the
        // contact matching "Mi" is listed.
        assertEquals(listOf("M", "Mina Park", "6505550153"), host.texts(list))
        // The host's picker looks this display name up among the phone's contacts. With no match,
        // the app gets a cancel instead.
        host.pickedContact = "Theo Grant"
        form.view<View>(R.id.add_contact_add_icon).performClick()
        // The dialog is matched by any of its texts, not only its message view.
        host.await("the picked contact saved") { host.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(activity.getString(R.string.contacts_save_success_message)) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.await("the contact on the home screen") { firstContactName(activity)() == "Theo Grant" }
    }

    @Test
    fun theDispatchServicesNumbersGoToThePhonesContacts() {
        // The dispatch service has two numbers, and both must reach the phone's contacts.
        BackendApi.setDispatchService("Metro Dispatch", "2125550190", "2125550191")
        // in the phone's settings the user has let the app use the location, in the background too, and the contacts (the app asks only to read them)
        shadowOf(AppProcess.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        logIn("max@dashboard.example", paid = true)
        // The contacts are queried again on each call, so await can poll. It returns the numbers
        // of the rows whose display name is exactly the service's, in the provider's order.
        val numbers = {
            AppProcess.app.contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.NUMBER), "${Phone.DISPLAY_NAME} = ?", arrayOf("Metro Dispatch"), null)!!
                .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        }
        host.await("the dispatch service in the phone's contacts") { numbers().isNotEmpty() }
        // Both numbers are stored, in the order the backend gave them.
        assertEquals(listOf("2125550190", "2125550191"), numbers())
    }
}
