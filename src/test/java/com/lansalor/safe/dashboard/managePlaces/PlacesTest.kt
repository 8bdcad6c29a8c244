package com.lansalor.safe.dashboard.managePlaces

import com.lansalor.commonaccount.AccountTestSupport
import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.libraries.places.api.net.StandInPlacesClient
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.start.Host
import com.lansalor.safe.utils.Utils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.AccountApi
import stubserver.BackendApi
import testsupport.Await
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * A place added as a person adds one, from the start: the profile's places, the picker's search (the
 * Places stand-in over the device's places), the map under the picked place giving its address, a
 * name, and the family's places on the backend.
 */
@RunWith(RobolectricTestRunner::class)
class PlacesTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val host by lazy { Host() }

    /** As when the process ends: the screens close, their popups and work with them, and the user is signed out. */
    @After
    fun endProcess() {
        runCatching { host.close() }
        AppProcess.end()
    }

    /** What the phone and the Places console give the app: the location permission, the app's API key served. */
    private fun allowPlaces() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Places serves the app's API key, as its console was told to
        StandInPlacesClient.acceptKey(Utils.getGcpKey(app))
    }

    /** From the profile: its places, the add card, the picker's search, the picked place on the map, its name, then Add. */
    private fun addPlace(name: String) {
        host.view<View>(R.id.user_profile_manage_places).performClick()
        val places = { host.top.findViewById<RecyclerView>(R.id.manage_places_list) }
        val addCard = { places()?.let { list -> (0 until list.childCount).map(list::getChildAt).lastOrNull { it.findViewById<View>(R.id.my_place_name) == null } } }
        host.await("the places' add card") { addCard() != null }
        addCard()!!.performClick()

        host.await("the location picker") { host.top.findViewById<EditText>(R.id.location_picker_field) != null }
        host.view<EditText>(R.id.location_picker_field).setText("bryant 42nd")
        val results = host.view<RecyclerView>(R.id.location_picker_location_results)
        host.await("the search's predictions") { results.childCount > 0 }
        assertEquals(listOf("Bryant Park, 42 West 42nd Street, New York, NY 10036"),
            (0 until results.childCount).map { results.getChildAt(it).findViewById<TextView>(R.id.address_name).text.toString() })
        results.getChildAt(0).performClick()

        // the map centres on the picked place and, once its camera idles, gives the place its address
        host.await("the address from the map") { host.top.findViewById<TextView>(R.id.add_place_location_field)?.text?.isNotEmpty() == true }
        assertEquals("42 West 42nd Street", host.view<TextView>(R.id.add_place_location_field).text.toString())
        // the host's map draws nothing: its place on the screen is a plain area
        assertEquals(emptyList<String>(), host.texts(host.view(R.id.add_place_geofencing_map)))
        host.view<EditText>(R.id.add_place_name_field).setText(name)
        host.view<View>(R.id.add_place_button).performClick()
    }

    @Test
    fun aPlaceFoundInThePickerIsAddedToTheFamilysPlaces() {
        allowPlaces()
        AccountTestSupport.logIn(host, AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        host.await("the main screen") { host.top is MainActivity }
        // the family that the app's PIN step makes, where the account has none yet
        val familyId = runBlocking {
            if (FamilyRepo.getInstance().getAllUserFamilies().isEmpty()) FamilyRepo.getInstance().createFamily("Demo's family")
            UserRepo.getInstance().getUserInfo(AppArchitecture.getUserId())
            FamilyRepo.getInstance().getAllUserFamilies().first().familyId
        }

        host.view<View>(R.id.profile_icon).performClick()
        host.await("the profile") { host.top.findViewById<View>(R.id.user_profile_manage_places) != null }
        addPlace("Park walks")

        host.await("the place on the backend") {
            runBlocking { GeofenceRepo.getInstance().getGeofences(listOf(familyId)) }.any { it.name == "Park walks" }
        }
        val place = runBlocking { GeofenceRepo.getInstance().getGeofences(listOf(familyId)) }.single { it.name == "Park walks" }
        assertEquals(listOf("42 West 42nd Street", 40.7536, -73.9832), listOf(place.address, place.latitude, place.longitude))
    }

    @Test
    fun aThirdPlaceTakesThePaidPlan() {
        allowPlaces()
        val account = AccountApi.addAccount("ida@example.com", "Secret1pass", "Ida", "Bell", true)
        BackendApi.addOnboardedUser(account.id, "Ida", "Bell", account.email, "Secret1pass", "15551230005", "2468")
        AccountTestSupport.logIn(host, account.email)
        host.await("the main screen") { host.top is MainActivity }
        host.view<View>(R.id.profile_icon).performClick()
        val profile = { host.top.findViewById<View>(R.id.user_profile_manage_places)?.isShown == true }
        for (name in listOf("Park walks", "Reading")) {
            host.await("the profile") { profile() }
            addPlace(name)
        }
        host.await("the profile") { profile() }
        addPlace("Lunch")
        // Basic allows two: the plan's notice
        host.await("the plan's notice") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "The plan allows no more places" }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        BackendApi.givePlan(account.id, false, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30))
        host.view<View>(R.id.add_place_button).performClick()
        host.await("the third place") { profile() && runBlocking { GeofenceRepo.getInstance().getGeofences(FamilyRepo.getInstance().getAllUserFamilies().map { it.familyId }) }.size == 3 }
    }

    @Test
    fun aPlaceSavedWhileTheBackendDoesNotAnswerShowsTheEditError() {
        val account = AccountApi.addAccount("uma@example.com", "Secret1pass", "Uma", "Hart", true)
        BackendApi.addOnboardedUser(account.id, "Uma", "Hart", account.email, "Secret1pass", "15551230006", "2468")
        AccountTestSupport.logIn(host, account.email)
        host.await("the main screen") { host.top is MainActivity }
        runBlocking {
            val familyId = FamilyRepo.getInstance().getAllUserFamilies().first().familyId
            GeofenceRepo.getInstance().addGeofence(GeofenceEntity("", familyId, "1 Main St", 40.0, -73.0, "Home", 150.0), familyId)
        }
        host.view<View>(R.id.profile_icon).performClick()
        host.await("the profile") { host.top.findViewById<View>(R.id.user_profile_manage_places)?.isShown == true }
        host.view<View>(R.id.user_profile_manage_places).performClick()
        val places = { host.top.findViewById<RecyclerView>(R.id.manage_places_list) }
        val home = { places()?.let { list -> (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.my_place_name)?.text?.toString() == "Home" } } }
        host.await("the place") { home() != null }
        home()!!.performClick()
        host.await("the place's settings") { host.top.findViewById<View>(R.id.scroll_view)?.isShown == true }

        // the backend is busy (the stand-in answers under its lock) for longer than the app's 20 s read
        // timeout while the place is saved: the save fails with a connection error
        val held = CountDownLatch(1)
        val answer = CountDownLatch(1)
        val busy = thread { synchronized(BackendApi::class.java) { held.countDown(); answer.await() } }
        try {
            held.await()
            host.view<EditText>(R.id.edit_place_name_field).setText("Home base")
            host.view<View>(R.id.edit_place_save).performClick()
            val error = AppProcess.app.getString(R.string.error_edit_place)
            Await.until("the edit error", 40_000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == error }
        } finally {
            answer.countDown()
            busy.join()
        }
    }
}
