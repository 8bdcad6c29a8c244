/*
 * Turns a raw location stream into domain Location values and measures distances between two
 * locations. It builds a location request from a fixed polling interval and a debug-configured
 * minimum distance, then hands it to the updater. The updater's stream is mapped down to latitude
 * and longitude. Distances come from Android's platform calculation.
 */
package com.lansalor.data.repositories

import android.content.Context
import com.lansalor.data.datasources.local.CurrentUserLocationUpdater
import com.lansalor.data.datasources.local.DebugPreferenceManager
import com.lansalor.domain.actions.LocationActions
import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.entities.location.LocationPriority
import com.lansalor.domain.entities.location.LocationRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LocationRepo(private val currentUserLocationUpdater: CurrentUserLocationUpdater = CurrentUserLocationUpdater()) : LocationActions {
    companion object {
        /**
         * Polling interval in seconds; multiplied by MILLIS_IN_SECONDS it gives 3 * 1000 = 3000 ms
         * between updates in the request.
         */
        private const val CURRENT_USER_LOCATION_POLLING_INTERVAL = 3
        private const val MILLIS_IN_SECONDS = 1000L
        private const val RESULT_ARRAY_SIZE = 3
        /**
         * Renaming the getter avoids a JVM signature clash between the property's default
         * getInstance() getter and the explicit getInstance() below.
         */
        @get:JvmName("instanceValue")
        val instance: LocationRepo by lazy { LocationRepo() }

        @JvmStatic
        fun getInstance() = instance
    }
    override suspend fun requestLocationUpdates(context: Context, priority: LocationPriority): Flow<Location>? {

        val debugPreferenceManager = DebugPreferenceManager.getInstance(context)
        val locationRequest = LocationRequest(
            priority,
            (CURRENT_USER_LOCATION_POLLING_INTERVAL * MILLIS_IN_SECONDS),
            minUpdateDistanceMeters = debugPreferenceManager.minUpdateDistanceMeters.toFloat()
        )
        // Yields null when the updater returns no flow; otherwise each emission is reduced to only
        // latitude and longitude.
        return currentUserLocationUpdater.startCurrentUserLocationFlow(context, locationRequest)?.map {
            Location(
                latitude = it.latitude,
                longitude = it.longitude
            )
        }
    }

    override fun distanceBetween(start: Location, end: Location): Double {
        // Android writes the distance in meters at index 0; with room for three entries it also
        // writes the initial and final bearings at 1 and 2.
        val result = FloatArray(RESULT_ARRAY_SIZE)
        android.location.Location.distanceBetween(
            start.latitude,
            start.longitude,
            end.latitude,
            end.longitude,
            result
        )
        // Only the distance is returned; the bearings are discarded.
        return result[0].toDouble()
    }
}
