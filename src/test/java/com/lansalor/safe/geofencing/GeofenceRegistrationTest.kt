package com.lansalor.safe.geofencing

import com.lansalor.commonaccount.AccountTestSupport
import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.safe.AppProcess
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.GeofenceBroadcastReceiver
import com.lansalor.safe.MainActivity
import com.lansalor.safe.start.Host
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.PlayServices
import stubserver.AccountApi

/**
 * The user's places become the phone's geofences: after the phone restarts, the app registers its
 * geofences again (AddGeofencesWorker) for the places of the user's family, with the host's
 * geofencing stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class GeofenceRegistrationTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    /**
     * Lazy, so the process is started by the first use of the host.
     */
    private val host by lazy { Host() }

    /** As when the process ends: the screens close, their popups and work with them, and the user is signed out. */
    @After
    fun end() {
        // Closing may fail after a failed test. runCatching ensures AppProcess.end still runs and
        // signs the user out.
        runCatching { host.close() }
        AppProcess.end()
    }

    @Test
    fun theUsersPlacesAreTheirPhonesGeofences() {
        val app = ApplicationProvider.getApplicationContext<ArloSafeApplication>()
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        AccountTestSupport.logIn(host, AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        // isGeofenceAdded marks the app's first registration. The reset below then tests a second
        // registration.
        host.await("the main screen and its geofences") { host.top is MainActivity && PreferencesRepo.getInstance().isGeofenceAdded }
        val places = runBlocking {
            // A family is created only when the account has none yet.
            if (FamilyRepo.getInstance().getAllUserFamilies().isEmpty()) FamilyRepo.getInstance().createFamily("Demo's family")
            val familyId = FamilyRepo.getInstance().getAllUserFamilies().first().familyId
            GeofenceRepo.getInstance().addGeofence(GeofenceEntity("", familyId, "1 Main St", 40.0, -73.0, "Home", 150.0), familyId)
            // Only the part of each place id before its first "_" is kept. That is the form
            // compared with the registered geofence ids below.
            GeofenceRepo.getInstance().getGeofences(listOf(familyId)).map { it.locationId.substringBefore("_") }.toSet()
        }

        // the phone restarts: its geofences are gone until the app registers them again
        PlayServices.reset()
        // setClass makes the boot broadcast explicit, so it reaches the app's receiver directly.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, GeofenceBroadcastReceiver::class.java))
        // Set equality: every place is registered again, and nothing else is.
        host.await("the geofences registered again") { PlayServices.geofenceIds().toSet() == places }
    }
}
