package com.lansalor.safe.dashboard.managePlaces

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.safe.AppProcess
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.DashboardTestSupport
import com.lansalor.safe.dashboard.DashboardTestSupport.awaitScreen
import com.lansalor.safe.dashboard.DashboardTestSupport.topFragment
import com.lansalor.safe.dashboard.DashboardTestSupport.view
import com.lansalor.commonaccount.AccountTestSupport.waitFor
import com.lansalor.safe.dashboard.addPlace.AddPlaceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlacesTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun tearDown() = DashboardTestSupport.tearDown()

    @Test
    fun aNamedPlaceIsAddedToTheFamilysPlaces() {
        AppProcess.signIn("pia@dashboard.example")
        val activity = DashboardTestSupport.launchMainActivity()
        activity.navController.navigate(R.id.manage_places_graph)
        val places = awaitScreen<ManagePlacesFragment>(activity)
        waitFor("no places yet") { places.view<View>(R.id.manage_places_description).visibility == View.VISIBLE }

        // the address the location picker hands on
        activity.navController.navigate(R.id.addPlaceFragment, bundleOf("geofence" to
            GeofenceEntity(familyId = "", address = "5 Oak Ave", latitude = 40.7, longitude = -74.0, name = "", radius = 0.0)))
        val addPlace = awaitScreen<AddPlaceFragment>(activity)
        waitFor("the smallest radius") { addPlace.view<View>(R.id.scroll_view).visibility == View.VISIBLE }
        // a place needs a name
        addPlace.view<View>(R.id.add_place_button).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        assertTrue(topFragment(activity) is AddPlaceFragment)

        addPlace.view<EditText>(R.id.add_place_name_field).setText("Home")
        addPlace.view<View>(R.id.add_place_button).performClick()
        waitFor("the place saved") { topFragment(activity) !is AddPlaceFragment }
        activity.navController.navigate(R.id.manage_places_graph)
        val placesAgain = awaitScreen<ManagePlacesFragment>(activity)
        val list = placesAgain.view<RecyclerView>(R.id.manage_places_list)
        waitFor("the place in the list") {
            (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.my_place_name)?.text?.toString() == "Home" }
        }
        assertEquals(View.GONE, placesAgain.view<View>(R.id.manage_places_description).visibility)
    }
}
