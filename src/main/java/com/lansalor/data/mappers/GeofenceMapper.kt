/*
 * Converts geofence data objects into domain entities. The response conversion maps each item to a
 * GeofenceEntity in order. The configuration conversion copies all ten fields, including the
 * onEnter and onLeave settings.
 */
package com.lansalor.data.mappers

import com.lansalor.data.datasources.models.geofence.GeofenceConfigurationDTO
import com.lansalor.data.datasources.models.geofence.GeofenceResponseDTO
import com.lansalor.domain.usecases.geofencing.GeofenceConfigurationEntity
import com.lansalor.domain.usecases.geofencing.GeofenceEntity

object GeofenceMapper {
    /**
     * Response items carry no family id, so the caller supplies one and every entity in the list
     * gets that same value. If it is omitted, each entity gets the default.
     */
    fun convertGeofenceResponseDTOToGeofenceEntities(
        geofenceResponseDTO: GeofenceResponseDTO,
        familyId: String = ""
    ) = geofenceResponseDTO.run {
        items.map {
            GeofenceEntity(
                it.locationId,
                familyId,
                it.address,
                it.latitude,
                it.longitude,
                it.name,
                it.radius
            )
        }
    }

    fun convertGeofenceConfigurationDTOToGeofenceConfigurationEntity(
        geofenceConfigurationDTO: GeofenceConfigurationDTO
    ) = geofenceConfigurationDTO.run {
        // Arguments are positional, so this order must match the GeofenceConfigurationEntity
        // constructor.
        GeofenceConfigurationEntity(
            locationId,
            familyId,
            userId,
            address,
            latitude,
            longitude,
            name,
            radius,
            onEnter,
            onLeave
        )
    }
}
