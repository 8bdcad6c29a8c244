package com.lansalor.safe.dashboard.familySafety

import com.lansalor.commonaccount.AccountTestSupport
import android.Manifest
import android.app.Application
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.start.Host
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.DeviceSettings
import stubserver.AccountApi

/** One's own check-in from the family tab, from the start: the phone's location and its address reach the backend. */
@RunWith(RobolectricTestRunner::class)
class CheckInTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val host by lazy { Host() }

    /** As when the process ends: the screens close, their popups and work with them, and the user is signed out. */
    @After
    fun endProcess() {
        // a failing close must not stop AppProcess.end, which signs the user out before the next
        // test.
        runCatching { host.close() }
        AppProcess.end()
    }

    @Test
    fun aCheckInSendsWhereThePhoneIs() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // the check-in reads the phone's location, so both location permissions are granted before
        // sign-in.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        AccountTestSupport.logIn(host, AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        host.await("the main screen") { host.top is MainActivity }
        // the family that the app's PIN step makes, where the account has none yet
        val familyId = runBlocking {
            if (FamilyRepo.getInstance().getAllUserFamilies().isEmpty()) FamilyRepo.getInstance().createFamily("Demo's family")
            FamilyRepo.getInstance().getAllUserFamilies().first().familyId
        }
        val userId = AppArchitecture.getUserId()
        // manual check-ins already on the backend; the wait below needs one more than this, so
        // check-ins from earlier tests can't pass it.
        val before = runBlocking { UserRepo.getInstance().getUserLocations(familyId, userId, null, null, null, listOf(CheckInType.MANUAL)) }.size

        host.view<BottomNavigationView>(R.id.menuBottom).selectedItemId = R.id.navFamilySafety
        host.await("the family tab") { host.top.findViewById<View>(R.id.manage_people_places_check_in_container) != null }
        host.view<View>(R.id.manage_people_places_check_in_container).performClick()

        // queried again on every poll of the wait.
        val checkIns = { runBlocking { UserRepo.getInstance().getUserLocations(familyId, userId, null, null, null, listOf(CheckInType.MANUAL)) } }
        host.await("the check-in on the backend") { checkIns().size > before }
        val here = DeviceSettings.location()
        // the list's first entry is taken as the check-in just made: the host's location and the
        // address stored with it.
        assertEquals(listOf(here[0], here[1], "350 5th Avenue, New York, NY 10118"),
            checkIns().first().run { listOf(latitude, longitude, address) })
    }
}
