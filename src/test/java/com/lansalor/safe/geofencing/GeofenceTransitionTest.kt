package com.lansalor.safe.geofencing

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.domain.usecases.user.checkin.LocationEntity
import com.lansalor.safe.AppProcess
import com.lansalor.safe.ArloSafeApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.PlayServices

/** Walking into one of the family's places, as the phone's geofencing tells the app, reaches the backend through GeofenceNotificationWorker. */
@RunWith(RobolectricTestRunner::class)
class GeofenceTransitionTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun enteringAPlaceIsReportedToTheBackend() {
        val app = ApplicationProvider.getApplicationContext<ArloSafeApplication>()
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val userId = AppProcess.signIn("fence@example.com")
        val (familyId, placeId) = runBlocking {
            FamilyRepo.getInstance().createFamily("Lees")
            val familyId = FamilyRepo.getInstance().getAllUserFamilies().single().familyId
            familyId to GeofenceRepo.getInstance().addGeofence(GeofenceEntity("", familyId, "1 Main St", 40.0, -73.0, "Home", 150.0), familyId)!!
        }

        // the app registers the family's places as the phone's geofences; then the phone walks into one
        PlayServices.moveTo(40.01, -73.0)
        AddGeofencesWorker.start(app)
        AccountTestSupport.waitFor("the geofence registered") { AppProcess.runScheduledWork(); PlayServices.geofenceIds() == listOf(placeId) }
        PlayServices.moveTo(40.0001, -73.0001)

        var entered: LocationEntity? = null
        AccountTestSupport.waitFor("the geofence report") {
            AppProcess.runScheduledWork()
            entered = runBlocking { UserRepo.getInstance().getUserLocations(familyId, userId, null, null, null, null) }
                .firstOrNull { it.geoLocationId == placeId }
            entered != null
        }
        assertEquals(listOf("Home", "enter", 40.0001, -73.0001),
            entered!!.run { listOf(geoLocationName, geoLocationEventType, latitude, longitude) })
    }
}
