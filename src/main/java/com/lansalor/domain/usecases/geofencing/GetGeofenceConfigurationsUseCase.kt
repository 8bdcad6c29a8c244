/*
 * Gathers the current user's geofence configurations for the given families by fetching their
 * geofences, then looking up each one's configuration in turn.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase

class GetGeofenceConfigurationsUseCase(
    private val geofenceActions: GeofenceActions
) : BaseUseCase<GetGeofenceConfigurationsUseCase.Params, List<GeofenceConfigurationEntity>>() {

    /**
     * userId defaults to AppArchitecture.userId, read when Params is built rather than when run
     * executes.
     */
    data class Params(
        val familyIds: List<String>,
        val userId: String = AppArchitecture.userId
    )

    override suspend fun run(params: Params): List<GeofenceConfigurationEntity> {
        val configurations = mutableListOf<GeofenceConfigurationEntity>()
        val geofences = geofenceActions.getGeofences(params.familyIds)

        geofences.forEach { geofence ->
            val configuration = geofenceActions.getGeofenceConfiguration(
                geofence.locationId,
                geofence.familyId,
                params.userId
            )
            // Geofences without a configuration are skipped, so the result can be shorter than the
            // geofence list, or empty.
            configuration?.let { configurations.add(it) }
        }

        return configurations
    }
}
