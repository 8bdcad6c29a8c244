package com.lansalor.safe.dashboard.familySafety

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lansalor.data.datasources.models.user.CheckInDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.safe.AppProcess
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.DashboardTestSupport
import com.lansalor.safe.dashboard.DashboardTestSupport.awaitScreen
import com.lansalor.safe.dashboard.DashboardTestSupport.view
import com.lansalor.commonaccount.AccountTestSupport.waitFor
import com.lansalor.safe.dashboard.addFamily.AddFamilyContactNameFragment
import com.lansalor.safe.dashboard.addFamily.AddFamilyFragment
import com.lansalor.safe.dashboard.addFamily.AddFamilyTrackingSettingsFragment
import com.lansalor.safe.dashboard.checkIn.CheckInFragment
import com.lansalor.safe.dashboard.selectMapType.SelectMapTypeFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubhost.DeviceSettings

/**
 * The family tab: inviting a member by number, a member's latest check-in, and the map type kept
 * between pickers.
 */
@RunWith(RobolectricTestRunner::class)
class FamilySafetyTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun tearDown() = DashboardTestSupport.tearDown()

    @Test
    fun anInvitedMemberJoinsTheFamilyListAsPending() {
        AppProcess.signIn("fay@dashboard.example")
        val activity = DashboardTestSupport.launchMainActivity()
        activity.findViewById<BottomNavigationView>(R.id.menuBottom).selectedItemId = R.id.navFamilySafety
        val family = awaitScreen<FamilySafetyFragment>(activity)
        val list = family.view<RecyclerView>(R.id.manage_people_places_family_list)
        // one row: the signed-in user alone.
        waitFor("the family") { list.adapter!!.itemCount == 1 }

        family.view<android.view.View>(R.id.family_add_icon).performClick()
        val addFamily = awaitScreen<AddFamilyFragment>(activity)
        val number = addFamily.view<EditText>(R.id.add_contact_field)
        val add = addFamily.view<android.view.View>(R.id.add_contact_add)
        // a number is ten digits: fewer can't be added, more are refused with a message
        number.setText("650 253")
        // six digits leave Add disabled.
        assertFalse(add.isEnabled)
        number.setText("1 650 253 0000")
        add.performClick()
        // the latest dialog is the refusal just shown.
        val refusal = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.contacts_invalid_phone_number_dialog_message),
            refusal.findViewById<TextView>(android.R.id.message).text.toString())
        refusal.dismiss()
        // after the refusal the add screen stays open.
        assertTrue(DashboardTestSupport.topFragment(activity) is AddFamilyFragment)
        // ten digits pass; the spaces are accepted.
        number.setText("650 253 0000")
        add.performClick()
        val name = awaitScreen<AddFamilyContactNameFragment>(activity)
        name.view<EditText>(R.id.add_family_contact_first_name_field).setText("Gus")
        name.view<EditText>(R.id.add_family_contact_last_name_field).setText("Tester")
        name.view<android.view.View>(R.id.add_family_contact_name_button).performClick()
        val tracking = awaitScreen<AddFamilyTrackingSettingsFragment>(activity)
        // check-in only is chosen before the tracking step is confirmed.
        tracking.view<android.view.View>(R.id.checkin_only_container).performClick()
        tracking.view<android.view.View>(R.id.tracking_settings_button).performClick()

        val familyAgain = awaitScreen<FamilySafetyFragment>(activity)
        val listAgain = familyAgain.view<RecyclerView>(R.id.manage_people_places_family_list)
        // a second row once the invite is back in the list.
        waitFor("the invite in the family") { listAgain.adapter!!.itemCount == 2 }
        // the invitee is at position 1, named by first name; the status stays pending as long as
        // the invite is not accepted.
        val row = listAgain.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Gus", row.findViewById<TextView>(R.id.family_member_name).text.toString())
        assertEquals(
            activity.getString(R.string.family_member_status_invite_pending),
            row.findViewById<TextView>(R.id.family_member_status).text.toString()
        )
    }

    @Test
    fun aMembersDetailsShowTheirLastCheckIn() {
        val hal = AppProcess.signIn("hal@dashboard.example")
        // the phone doesn't know where it is now (its location is off), so it sends no newer one
        DeviceSettings.set("location", null)
        // an earlier check-in from this phone
        runBlocking {
            // sent with this phone's androidUUID, so the check-in counts as this phone's own.
            AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource.userCheckIn(AppArchitecture.getAuthToken(), hal,
                CheckInDTO(uuid = AppArchitecture.androidUUID, type = "manual", latitude = 40.7, longitude = -74.0, address = "1 Main St", batteryLevel = 80))
        }
        val activity = DashboardTestSupport.launchMainActivity()
        activity.findViewById<BottomNavigationView>(R.id.menuBottom).selectedItemId = R.id.navFamilySafety
        val family = awaitScreen<FamilySafetyFragment>(activity)
        val list = family.view<RecyclerView>(R.id.manage_people_places_family_list)
        waitFor("the family") { list.adapter!!.itemCount == 1 }
        // row 0 is the signed-in user, so these are the user's own details.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val details = awaitScreen<CheckInFragment>(activity)
        val history = details.view<RecyclerView>(R.id.check_in_list)
        // the latest address is read only once the history holds check-ins.
        waitFor("the check-ins") { history.adapter!!.itemCount > 0 }
        assertEquals("1 Main St", details.view<TextView>(R.id.check_in_status_latest_address).text.toString())
        // one's own details are titled with the "me" label.
        assertEquals(activity.getString(R.string.manage_people_places_me), details.view<TextView>(R.id.check_in_name).text.toString())
    }

    @Test
    fun theChosenMapTypeIsKeptForTheNextMap() {
        AppProcess.signIn("ian@dashboard.example")
        val activity = DashboardTestSupport.launchMainActivity()
        activity.findViewById<BottomNavigationView>(R.id.menuBottom).selectedItemId = R.id.navFamilySafety
        val family = awaitScreen<FamilySafetyFragment>(activity)
        // the picker is a child fragment found by its TAG, used only once its view exists.
        fun openPicker(): SelectMapTypeFragment {
            family.view<android.view.View>(R.id.family_safety_map_icon).performClick()
            waitFor("the map types") { family.childFragmentManager.findFragmentByTag(SelectMapTypeFragment.TAG)?.view != null }
            return family.childFragmentManager.findFragmentByTag(SelectMapTypeFragment.TAG) as SelectMapTypeFragment
        }
        val picker = openPicker()
        picker.view<android.view.View>(R.id.select_map_type_image_satellite).performClick()
        // the choice is stored at the tap, before the picker closes.
        assertEquals(4, PreferencesRepo.getInstance().selectedMapType)
        picker.view<android.view.View>(R.id.select_map_type_close_icon).performClick()
        // the close must finish first, or the next lookup could return the closing picker instead
        // of a new one.
        waitFor("the picker to close") { family.childFragmentManager.findFragmentByTag(SelectMapTypeFragment.TAG) == null }

        val again = openPicker()
        // the new picker shows the stored choice marked and the street type unmarked.
        assertEquals(android.view.View.VISIBLE, again.view<android.view.View>(R.id.select_map_type_image_satellite_background).visibility)
        assertEquals(android.view.View.INVISIBLE, again.view<android.view.View>(R.id.select_map_type_image_street_background).visibility)
    }
}
