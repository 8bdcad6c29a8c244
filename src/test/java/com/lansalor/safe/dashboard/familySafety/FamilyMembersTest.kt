package com.lansalor.safe.dashboard.familySafety

import com.lansalor.commonaccount.AccountTestSupport
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.data.datasources.models.family.CreateFamilyRequestDTO
import com.lansalor.data.datasources.models.family.InviteFamilyMemberDTO
import com.lansalor.data.datasources.models.user.UpdateUserDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.DashboardTestSupport
import com.lansalor.safe.dashboard.DashboardTestSupport.awaitScreen
import com.lansalor.safe.dashboard.DashboardTestSupport.view
import com.lansalor.commonaccount.AccountTestSupport.waitFor
import com.lansalor.safe.dashboard.checkIn.CheckInFragment
import com.lansalor.safe.dashboard.familySettings.FamilySettingsFragment
import com.lansalor.safe.dashboard.trackingSettings.TrackingSettingsFragment
import com.lansalor.safe.start.Host
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.AccountApi
import stubserver.BackendApi
import java.util.UUID

/** The family's members: the demo user's family, a joined member's tracking mode, an invite accepted. */
@RunWith(RobolectricTestRunner::class)
class FamilyMembersTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun tearDown() = DashboardTestSupport.tearDown()

    @Test
    fun theDemoUsersFamilyTabListsItsMembers() {
        val host = Host()
        AccountTestSupport.logIn(host, AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        host.await("the main screen") { host.top is MainActivity }

        host.view<BottomNavigationView>(R.id.menuBottom).selectedItemId = R.id.navFamilySafety
        // the tab may not be laid out yet, hence the nullable lookups; one row means the signed-in
        // user is the family's only member.
        host.await("the family") { host.top.findViewById<RecyclerView?>(R.id.manage_people_places_family_list)?.adapter?.itemCount == 1 }
        // row 0 is the user, shown with the "me" label rather than a name.
        val me = host.view<RecyclerView>(R.id.manage_people_places_family_list).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(host.top.getString(R.string.manage_people_places_me), me.findViewById<TextView>(R.id.family_member_name).text.toString())
        host.close()
    }

    @Test
    fun aJoinedMemberSetToCheckInOnlyIsStoredSo() {
        // a user of this test's own, so the family and its members start from nothing.
        AppProcess.signIn("una@dashboard.example")
        val familyId = DashboardTestSupport.family()
        val max = otherPhone("Max")
        runBlocking {
            // Max is invited by phone number with "live" tracking, so a MANUAL mode later on the
            // backend can only come from the settings taps below.
            api().inviteFamilyMember(AppArchitecture.getAuthToken(), familyId, InviteFamilyMemberDTO(max.second, "Max", "Tester", false, "live"))
            // accepted with Max's token, the one otherPhone opened the session with.
            api().acceptInvite("token-${max.first}", familyId, max.second)
        }
        val activity = DashboardTestSupport.launchMainActivity()
        activity.findViewById<BottomNavigationView>(R.id.menuBottom).selectedItemId = R.id.navFamilySafety
        val list = awaitScreen<FamilySafetyFragment>(activity).view<RecyclerView>(R.id.manage_people_places_family_list)
        // two rows: the user, then Max at position 1.
        waitFor("the member") { list.adapter!!.itemCount == 2 }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val details = awaitScreen<CheckInFragment>(activity)
        // performClick runs only a listener that is already set, so the tap waits until the
        // details screen has set one.
        waitFor("the member's details") { details.view<View>(R.id.check_in_settings).hasOnClickListeners() }
        details.view<View>(R.id.check_in_settings).performClick()
        val settings = awaitScreen<FamilySettingsFragment>(activity)
        waitFor("the settings") { settings.view<View>(R.id.tracking_settings_container).hasOnClickListeners() }
        settings.view<View>(R.id.tracking_settings_container).performClick()
        awaitScreen<TrackingSettingsFragment>(activity).view<View>(R.id.checkin_only_container).performClick()

        waitFor("check-in only on the backend") {
            // the check-in-only choice is stored as TrackingModeType.MANUAL.
            runBlocking { FamilyRepo.getInstance().getFamilyMembers(familyId) }.single { it.userId == max.first }.trackingMode == TrackingModeType.MANUAL
        }
    }

    @Test
    fun anInviteeAcceptingBecomesAMemberOfTheInvitersFamily() {
        val kim = AppProcess.signIn("kim@dashboard.example")
        // "555" and seven random digits give a ten-digit number, e.g. 5551234567, so runs don't
        // share numbers.
        val phone = "555" + (1000000..9999999).random()
        runBlocking {
            // Kim's phone number is stored first, so Lou's invite by that number reaches her.
            UserRepo.getInstance().updateUserInformation(Pair(kim, AppArchitecture.getAuthToken()), null, null, phone)
            UserRepo.getInstance().getUserInfo(kim)
        }
        val lou = otherPhone("Lou").first
        val lousFamily = runBlocking {
            // Lou's family is made on the backend with Lou's token; the !! calls fail the test if
            // no family comes back.
            api().createFamily("token-$lou", CreateFamilyRequestDTO("Lou's family")).body()!!.data!!.familyId
        }
        runBlocking { api().inviteFamilyMember("token-$lou", lousFamily, InviteFamilyMemberDTO(phone, "Kim", "Tester", false, "live")) }

        val activity = DashboardTestSupport.launchMainActivity()
        // null unless the latest dialog is an AlertDialog still showing, so the wait polls until
        // the invite's dialog is up.
        fun accept() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)
        // the positive button's label tells the invite's dialog apart from any other.
        waitFor("the invite") { accept()?.text == activity.getString(R.string.invite_dialog_accept) }
        accept()!!.performClick()

        // list equality: Kim must be in Lou's family and in no other, a family of her own
        // included.
        waitFor("Kim in Lou's family") { runBlocking { FamilyRepo.getInstance().getAllUserFamilies() }.map { it.familyId } == listOf(lousFamily) }
        // compared as a set, so the order of the members doesn't matter.
        assertEquals(setOf(lou, kim), runBlocking { FamilyRepo.getInstance().getFamilyMembers(lousFamily) }.map { it.userId }.toSet())
    }

    private fun api() = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

    /** Another person's phone on the backend, signed in there: their user id and phone number. */
    private fun otherPhone(name: String): Pair<String, String> {
        // the UUID makes the user new on every run.
        val userId = "$name-${UUID.randomUUID()}"
        val phone = "555" + (1000000..9999999).random()
        // the session's token is "token-<userId>", the token every call made as this person
        // passes.
        BackendApi.openSession("token-$userId", userId, name, "Tester", "$userId@mail.example", "secret")
        // the number is stored so an invite by that number finds this user.
        runBlocking { api().updateUserInformation(userId, "token-$userId", UpdateUserDTO(phone, null)) }
        return userId to phone
    }
}
