package com.lansalor.domain.actions

import android.content.Context

import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.entities.location.LocationPriority

import kotlinx.coroutines.flow.Flow

interface LocationActions {

    companion object {
        /**
         * Movement threshold in meters. Fixes closer together than this can be treated as the same
         * place.
         */
        const val SIGNIFICANT_LOCATION_DISTANCE_METERS = 20
    }

    /**
     * Emits a location on each update, or is null when location can't be tracked. Callers get
     * high accuracy unless they pass another priority.
     */
    suspend fun requestLocationUpdates(
        context: Context,
        priority: LocationPriority = LocationPriority.PRIORITY_HIGH_ACCURACY
    ): Flow<Location>?

    fun distanceBetween(start: Location, end: Location): Double
}
