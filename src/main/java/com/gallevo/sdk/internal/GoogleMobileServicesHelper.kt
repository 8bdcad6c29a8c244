/*
 * Implements MobileServicesHelper on Google Play services. The availability checks share one
 * status code, read from GoogleApiAvailability on first use and compared against ConnectionResult
 * constants. Geofencing intents become GeofenceBreachEvent values by mapping the Play services
 * transition to the SDK's own transition type.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.gallevo.sdk.data.GeofenceBreachEvent
import com.gallevo.sdk.manager.GeofenceTransitionType
import com.gallevo.sdk.utilities.MobileServicesHelper

class GoogleMobileServicesHelper : MobileServicesHelper {

    /**
     * Null until the first query. After that it is never reset, so this instance keeps reporting
     * the status it saw first.
     */
    private var playServicesStatus: Int? = null

    // Queried once, then cached
    private fun getPlayServicesStatus(context: Context): Int? {
        if (playServicesStatus == null) {
            playServicesStatus = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context)
        }
        return playServicesStatus
    }

    override fun areMobileServicesAvailable(context: Context): Boolean {
        return getPlayServicesStatus(context)?.let {
            ConnectionResult.SUCCESS == it
        } ?: false
    }

    /**
     * True for SERVICE_MISSING or SERVICE_INVALID. Both reads use the same cached status.
     */
    override fun areMobilesServicesMissing(context: Context): Boolean {
        return getPlayServicesStatus(context)?.let {
            ConnectionResult.SERVICE_MISSING == it
        } ?: false || getPlayServicesStatus(context)?.let {
            ConnectionResult.SERVICE_INVALID == it
        } ?: false
    }

    override fun getGeofenceBreachEvent(intent: Intent): GeofenceBreachEvent {
        // The intent must carry a geofencing event, because the !! on the next line throws when
        // fromIntent yields null.
        val event = GeofencingEvent.fromIntent(intent)
        val geofenceTransition =
            GmsGeofenceManager.GmsTransition.getTransition(event!!.geofenceTransition)
        // Any transition other than ENTRY, EXIT or DWELL maps to null, so the event gets a null
        // transition value.
        val playServicesTransitionType: GeofenceTransitionType? =
            when (geofenceTransition) {
                GmsGeofenceManager.GmsTransition.ENTRY -> GeofenceTransitionType.ENTRY
                GmsGeofenceManager.GmsTransition.EXIT -> GeofenceTransitionType.EXIT
                GmsGeofenceManager.GmsTransition.DWELL -> GeofenceTransitionType.DWELL
                else -> null
            }

        // Success is the negation of hasError. The error code is turned into its status string
        // even on success, and the triggering geofences are stored as their toString text.
        return GeofenceBreachEvent(
            !event.hasError(),
            event.triggeringLocation,
            playServicesTransitionType?.value,
            GeofenceStatusCodes.getStatusCodeString(event.errorCode),
            event.triggeringGeofences?.toString()
        )
    }

    override fun isMobileServicesUpdateRequired(context: Context): Boolean {
        return getPlayServicesStatus(context)?.let {
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == it
        } ?: false
    }
}
