package com.lansalor.safe.geofencing

import android.content.Intent
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.location.Geofence
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.domain.usecases.user.checkin.LocationEntity
import com.lansalor.safe.AppProcess
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.GeofenceBroadcastReceiver
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A geofence transition that Play Services reports reaches the backend through GeofenceNotificationWorker. */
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
        val userId = AppProcess.signIn("fence@example.com")
        val (familyId, placeId) = runBlocking {
            FamilyRepo.getInstance().createFamily("Lees")
            val familyId = FamilyRepo.getInstance().getAllUserFamilies().single().familyId
            familyId to GeofenceRepo.getInstance().addGeofence(GeofenceEntity("", familyId, "1 Main St", 40.0, -73.0, "Home", 150.0), familyId)!!
        }

        // what Play Services hands the receiver's PendingIntent on a transition
        val geofence = Geofence.Builder().setRequestId(placeId).setCircularRegion(40.0, -73.0, 150f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()
        val parcel = Parcel.obtain().apply { (geofence as Parcelable).writeToParcel(this, 0) }
        val here = Location("fused").apply { latitude = 40.0001; longitude = -73.0001 }
        app.sendBroadcast(Intent(app, GeofenceBroadcastReceiver::class.java)
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
            .putExtra("com.google.android.location.intent.extra.triggering_location", here))
        parcel.recycle()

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
