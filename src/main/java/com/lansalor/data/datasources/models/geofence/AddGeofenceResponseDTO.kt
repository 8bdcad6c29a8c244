/*
 * Holds one value, the locationId string, and nothing else.
 */
package com.lansalor.data.datasources.models.geofence

data class AddGeofenceResponseDTO(
    val locationId: String
)
