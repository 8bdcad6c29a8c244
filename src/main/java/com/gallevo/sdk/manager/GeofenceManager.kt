package com.gallevo.sdk.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.location.Location
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.Response
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.internal.Clock
import com.gallevo.sdk.internal.GallevoLogger
import com.gallevo.sdk.internal.LocationServiceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Watches for the phone leaving the place where it was last seen: a geofence around the last
 * known location whose transitions are delivered to [receiverClass]. Subclasses talk to one
 * location platform (or several); this class decides when the geofence is set, moved or removed.
 */
abstract class GeofenceManager(
    protected val context: Context,
    protected val receiverClass: Class<out BroadcastReceiver?>
) {
    /**
     * The launched blocks run on the main thread. SupervisorJob keeps one failed launch from
     * cancelling the scope, so later launches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Plain fields, read and written without locks. setEnabled and setTripActive only store the
     * flag; refreshGeofences is what adds or removes the geofence.
     */
    private var enabled = true
    private var tripActive = false

    abstract suspend fun addGeofence(type: GeofenceTransitionType, centerGPS: GPS, radius: Int): Response

    abstract suspend fun removeGeofencesAsync(shouldCancelPendingIntent: Boolean): Response

    abstract suspend fun getLastKnownLocation(): Location?

    /**
     * @return true while the platform holds this manager's geofence registration
     */
    abstract fun isPendingIntentActive(context: Context): Boolean

    /**
     * Sets a geofence of the given transition around the last known location, replacing the
     * previous one; nothing is set while a trip is active or monitoring is disabled.
     */
    fun monitorTransitions(context: Context, type: GeofenceTransitionType, isTripActive: Boolean) {
        // The flag is stored even when nothing is set, so a later reset uses it.
        tripActive = isTripActive
        if (!enabled || tripActive) {
            return
        }
        scope.launch {
            val location = getLastKnownLocation()
            // With no fix nothing is added and the stored addition timestamp stays as it was.
            if (location == null) {
                GallevoLogger.debugTagged(TAG, "monitorTransitions", "No last known location, no geofence set")
                return@launch
            }
            val center = GPS.Builder()
                .setTimestamp(location.time)
                .setLatitude(location.latitude)
                .setLongitude(location.longitude)
                .build()
            // The radius is 150 m around the fix's latitude and longitude. The fix's own time, not
            // the current time, becomes the center's timestamp.
            val response = addGeofence(type, center, RADIUS_METERS)
            // The stored time is the wall-clock time of the last successful addition. A failure
            // leaves the earlier value.
            if (response.isSuccess) {
                GallevoSharedPreferences.getInstance(context)
                    .setLastGeofenceAdditionTimestamp(Clock.currentTimeMillis())
            } else {
                GallevoLogger.debugTagged(TAG, "monitorTransitions", "Adding geofence failed: ${response.exception}")
            }
        }
    }

    /**
     * Removes the geofence and forgets that one was set.
     */
    fun stopMonitoring(context: Context) {
        scope.launch {
            val response = removeGeofencesAsync(true)
            if (!response.isSuccess) {
                GallevoLogger.debugTagged(TAG, "stopMonitoring", "Removing geofences failed: ${response.exception}")
            }
            // Cleared even when removal failed, so the stored state says no geofence whatever the
            // platform answered.
            GallevoSharedPreferences.getInstance(context).setLastGeofenceAdditionTimestamp(null)
        }
    }

    /**
     * Sets the geofence again around the current last known location.
     */
    fun reset(context: Context) {
        // Passes the stored trip flag, so a reset during a trip sets nothing.
        monitorTransitions(context, GeofenceTransitionType.EXIT, tripActive)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setTripActive(tripActive: Boolean) {
        this.tripActive = tripActive
    }

    /**
     * Brings the geofence in line with the state: set when enabled and no trip is active,
     * removed otherwise.
     */
    fun refreshGeofences() {
        if (enabled && !tripActive) {
            // Passing false matches the flag this branch has just checked.
            monitorTransitions(context, GeofenceTransitionType.EXIT, false)
        } else {
            stopMonitoring(context)
        }
    }

    fun refresh() {
        refreshGeofences()
    }

    companion object {
        private const val TAG = "GeofenceManager"

        /** Radius of the geofence around the last known location. */
        private const val RADIUS_METERS = 150

        /**
         * Process-wide and shared by every manager. It is not synchronized, so a value set on one
         * thread is not guaranteed to be seen on another.
         */
        private var locationServiceType: LocationServiceType? = null

        /**
         * The location platform the SDK's geofences use, chosen once per process.
         */
        @JvmStatic
        fun getLocationServiceType(): LocationServiceType? = locationServiceType

        @JvmStatic
        fun setLocationServiceType(type: LocationServiceType?) {
            locationServiceType = type
        }
    }
}
