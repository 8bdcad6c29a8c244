package com.lansalor.safe.dashboard.safetyContacts

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.lansalor.safe.MainActivity
import com.lansalor.safe.AppProcess
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.DashboardTestSupport
import com.lansalor.safe.dashboard.DashboardTestSupport.awaitScreen
import com.lansalor.safe.dashboard.DashboardTestSupport.view
import com.lansalor.commonaccount.AccountTestSupport.waitFor
import com.lansalor.safe.dashboard.addContact.AddSafetyContactFragment
import com.lansalor.safe.dashboard.addContact.AddSafetyContactNameFragment
import com.lansalor.safe.dashboard.personalSafety.PersonalSafetyFragment
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.BackendApi
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SafetyContactsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun tearDown() = DashboardTestSupport.tearDown()

    private fun firstContactName(activity: MainActivity): () -> String? = {
        val sheet: Fragment? = awaitScreen<PersonalSafetyFragment>(activity).childFragmentManager.findFragmentByTag("SafetyContactsFragment")
        sheet?.view?.findViewById<TextView>(R.id.safety_contacts_first_contact_name)?.text?.toString()
    }

    private fun confirmLatestDialog(message: String) {
        waitFor("\"$message\"") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message
        }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** From home: the empty first slot, the add dialog's hint, then the number form. */
    private fun openTheNumberForm(activity: MainActivity) {
        val name = firstContactName(activity)
        waitFor("the empty slot") { name() == activity.getString(R.string.safety_contact_add) }
        awaitScreen<PersonalSafetyFragment>(activity).childFragmentManager.findFragmentByTag("SafetyContactsFragment")!!
            .view<View>(R.id.safety_contacts_first_contact_container).performClick()
        awaitScreen<SafetyAddContactDialog>(activity).view<View>(R.id.add_contact_hint_button).performClick()
    }

    /** On the number form: the number, the name the app asks for, then the app's answer, confirmed. */
    private fun addOnTheForm(activity: MainActivity, number: String, firstName: String, lastName: String, answer: String) {
        val add = awaitScreen<AddSafetyContactFragment>(activity)
        add.view<EditText>(R.id.add_contact_field).setText(number)
        add.view<View>(R.id.add_contact_add).performClick()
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
        BackendApi.givePlan(userId, false, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30))
        addOnTheForm(activity, "650 253 0004", "Cy", "Kim", saved)
    }
}
