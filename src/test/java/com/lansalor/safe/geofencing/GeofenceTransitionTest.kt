package com.lansalor.safe.geofencing

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.safe.AppProcess
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.start.Host
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.PlayServices

/**
 * Walking into one of the family's places and on to the next, as the phone's geofencing tells the app, reaches the
 * backend through GeofenceNotificationWorker: each transition once.
 */
@RunWith(RobolectricTestRunner::class)
class GeofenceTransitionTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun walkingFromPlaceToPlaceIsReportedToTheBackend() {
        val app = ApplicationProvider.getApplicationContext<ArloSafeApplication>()
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The host is needed only for await, which runs the app's scheduled work and main looper.
        // Its init starts the process.
        val host = Host()
        val userId = AppProcess.signIn("fence@example.com")
        val familyId = runBlocking {
            FamilyRepo.getInstance().createFamily("Lees")
            // The new account has exactly this one family. single fails otherwise.
            FamilyRepo.getInstance().getAllUserFamilies().single().familyId.also {
                GeofenceRepo.getInstance().addGeofence(GeofenceEntity("", it, "42 West 42nd Street", 40.7536, -73.9832, "Park", 150.0), it)
                GeofenceRepo.getInstance().addGeofence(GeofenceEntity("", it, "12 West 23rd Street", 40.742, -73.99, "Library", 150.0), it)
            }
        }
        // Only check-ins tied to a place count, as "name event lat,lng". Each read polls the
        // backend again.
        val transitions = {
            runBlocking { UserRepo.getInstance().getUserLocations(familyId, userId, null, null, null, null) }
                .filter { it.geoLocationId != null }.map { "${it.geoLocationName} ${it.geoLocationEventType} ${it.latitude},${it.longitude}" }
        }

        // the app registers the family's places as the phone's geofences; then the phone walks into the park and on to the library
        AddGeofencesWorker.start(app)
        // Both places must be registered before the phone moves.
        host.await("the geofences registered") { PlayServices.geofenceIds().size == 2 }
        PlayServices.moveTo(40.7536, -73.9832)
        host.await("the park's report") { transitions().isNotEmpty() }
        PlayServices.moveTo(40.742, -73.99)
        // Walking to the library gives two reports: leaving the park and entering the library.
        // That makes three in all.
        host.await("the library's report") { transitions().size >= 3 }
        // Sorted because the two reports of the second move may arrive in either order. The park's
        // leave carries the library's coordinates, where the phone then was.
        assertEquals(listOf("Library enter 40.742,-73.99", "Park enter 40.7536,-73.9832", "Park leave 40.742,-73.99"), transitions().sorted())
    }
}
