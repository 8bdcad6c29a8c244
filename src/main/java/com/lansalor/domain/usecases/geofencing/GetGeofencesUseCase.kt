/*
 * Passes the given family IDs to GeofenceActions.getGeofences and returns its geofence list
 * unchanged, adding no filtering.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.architecture.BaseUseCase

class GetGeofencesUseCase(
    private val geofenceActions: GeofenceActions
) : BaseUseCase<GetGeofencesUseCase.Params, List<GeofenceEntity>>() {

    data class Params(
        val familyIds: List<String>
    )

    override suspend fun run(params: Params): List<GeofenceEntity> {
        return geofenceActions.getGeofences(params.familyIds)
    }
}
