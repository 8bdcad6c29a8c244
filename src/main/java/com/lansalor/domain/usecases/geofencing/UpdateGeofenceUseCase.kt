/*
 * Passes a geofence update straight to GeofenceActions.updateGeofence with the location id, family
 * id and entity from Params, and returns its Boolean result unchanged.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.architecture.BaseUseCase

class UpdateGeofenceUseCase(private val geofenceActions: GeofenceActions) : BaseUseCase<UpdateGeofenceUseCase.Params, Boolean>() {

    data class Params(val locationId: String, val familyId: String, val geofenceEntity: GeofenceEntity)

    override suspend fun run(params: Params): Boolean {
        return geofenceActions.updateGeofence(params.locationId, params.familyId, params.geofenceEntity)
    }
}
