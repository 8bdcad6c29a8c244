package com.gallevo.sdk.receiver

import android.content.Context
import android.content.Intent
import com.gallevo.sdk.internal.ActivityChange
import com.gallevo.sdk.internal.BusinessHours
import com.gallevo.sdk.internal.GallevoImpl2
import com.gallevo.sdk.internal.GallevoLogger
import com.gallevo.sdk.internal.LocalBroadcastManager
import com.gallevo.sdk.internal.MobileServicesUtil
import com.gallevo.sdk.internal.TripStartReason
import com.gallevo.sdk.internal.TripState
import com.gallevo.sdk.internal.ZdHandlers
import com.gallevo.sdk.manager.GeofenceTransitionType

/**
 * Receives the geofence transitions of the geofence set around the last known location. Leaving
 * it starts drive detection when no drive is being tracked.
 */
class GeofenceReceiver : BaseSetupReceiver() {

    override fun handleIntent(context: Context, intent: Intent) {
        ZdHandlers.postWithContext(context) { processBreach(context, intent, false) }
    }

    override fun handleIntentFiltered(context: Context, intent: Intent, trackingExists: Boolean, isAuto: Boolean) {
        processBreach(context, intent, trackingExists)
    }

    private fun processBreach(context: Context, intent: Intent, trackingExists: Boolean) {
        val event = MobileServicesUtil.getGeofenceBreachEvent(intent, intent.action != GMS_GEOFENCE_ACTION) ?: return
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("geofence_breach_event").putExtra("geofenceBreachWithLocation", event.location != null)
        )
        if (!event.isSuccess || event.transitionType != GeofenceTransitionType.EXIT.value) {
            GallevoLogger.debugTagged(TAG, "processBreach", "Ignoring geofence event: ${event.status}")
            return
        }
        if (trackingExists || isSdkRunning(context) || BusinessHours.checkBusinessHours(context)) {
            return
        }
        val impl = GallevoImpl2.getInstance(context) ?: return
        if (!impl.startPlatformService(context, 4)) {
            GallevoLogger.debugTagged(TAG, "processBreach", "Failed to start the trip service")
            return
        }
        impl.startDriveTracking(TripState.MAYBE_IN_DRIVE, null, ActivityChange(TripStartReason.GeofenceBreach))
    }

    private companion object {
        const val TAG = "GeofenceReceiver"
        const val GMS_GEOFENCE_ACTION = "GMS_GEOFENCE_UPDATE_INTENT"
    }
}
