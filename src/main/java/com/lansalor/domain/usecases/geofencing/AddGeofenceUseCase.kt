/*
 * Adds a geofence to the active user's single family and returns whatever string the actions layer
 * gives back.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class AddGeofenceUseCase(
    private val geofenceActions: GeofenceActions,
    private val userActions: UserActions
) : BaseUseCase<AddGeofenceUseCase.Params, String?>() {

    override suspend fun run(params: Params): String? {
        val activeUser = userActions.getActiveUser()
        val familyId = activeUser?.singleFamilyId
        // With no active user or no family id, nothing is sent and null is returned.
        if (familyId != null) {
            return geofenceActions.addGeofence(params.geofenceEntity, familyId)
        }
        return null
    }

    data class Params(val geofenceEntity: GeofenceEntity)
}
