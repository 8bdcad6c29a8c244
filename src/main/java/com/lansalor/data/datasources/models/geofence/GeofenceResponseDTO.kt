/*
 * Wraps a list of GeofenceDTO items; the list type itself is non-nullable.
 */
package com.lansalor.data.datasources.models.geofence

data class GeofenceResponseDTO(
    val items: List<GeofenceDTO>
)
