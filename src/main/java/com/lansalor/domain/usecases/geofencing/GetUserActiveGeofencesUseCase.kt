/*
 * Fetches one user's active geofences from GeofenceActions for the given user ID.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.architecture.BaseUseCase

class GetUserActiveGeofencesUseCase(
    private val geofenceActions: GeofenceActions
) : BaseUseCase<GetUserActiveGeofencesUseCase.Params, List<GeofenceEntity>>() {

    data class Params(
        val userId: String
    )

    override suspend fun run(params: Params): List<GeofenceEntity> {
        val activeGeofences = mutableListOf<GeofenceEntity>()
        /**
         * The results are copied into a new mutable list, so the caller receives a separate list
         * object.
         */
        geofenceActions.getUserActiveGeofences(params.userId).let { activeGeofences.addAll(it) }
        return activeGeofences
    }
}
