/*
 * Forwards a location ID, type string and coordinates to GeofenceActions.updateGeofenceStatus and
 * returns its Boolean result unchanged.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.architecture.BaseUseCase

/**
 * UseCase for updating the status of a geofence
 */
class UpdateGeofenceStatusUseCase(
    private val geofenceActions: GeofenceActions
) : BaseUseCase<UpdateGeofenceStatusUseCase.Params, Boolean>() {

    data class Params(
        val locationId: String,
        val type: String,
        val latitude: Double,
        val longitude: Double
    )

    /**
     * Arguments are passed by position, so any change in updateGeofenceStatus's parameter order
     * must be mirrored here.
     */
    override suspend fun run(params: Params): Boolean {
        return geofenceActions.updateGeofenceStatus(
            params.locationId,
            params.type,
            params.latitude,
            params.longitude
        )
    }
}
