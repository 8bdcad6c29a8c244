/*
 * Forwards one member's enter and leave notification settings for one location. It unpacks the
 * configuration entity into the actions call and returns that call's success flag unchanged.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.architecture.BaseUseCase

class ConfigureGeofenceNotificationsUseCase(
    private val geofenceActions: GeofenceActions
) : BaseUseCase<ConfigureGeofenceNotificationsUseCase.Params, Boolean>() {

    /**
     * Unlike the family variant, this takes the family id from the entity, not from the active
     * user.
     */
    override suspend fun run(params: Params): Boolean {
        val geofenceConfigurationEntity = params.geofenceConfigurationEntity
        return geofenceActions.configGeofenceNotifications(
            geofenceConfigurationEntity.locationId,
            geofenceConfigurationEntity.familyId,
            geofenceConfigurationEntity.userId,
            geofenceConfigurationEntity.onEnter,
            geofenceConfigurationEntity.onLeave
        )
    }

    data class Params(
        val geofenceConfigurationEntity: GeofenceConfigurationEntity
    )
}
