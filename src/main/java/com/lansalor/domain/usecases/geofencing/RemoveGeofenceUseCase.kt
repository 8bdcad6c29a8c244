/*
 * Passes its plain String parameter to GeofenceActions.removeGeofence and returns the Boolean it
 * reports.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.architecture.BaseUseCase

class RemoveGeofenceUseCase(
    private val geofenceActions: GeofenceActions
) : BaseUseCase<String, Boolean>() {

    override suspend fun run(params: String): Boolean {
        return geofenceActions.removeGeofence(params)
    }
}
