/*
 * Has GeofenceDTO's fields minus locationId, plus familyId; only address may be null.
 */
package com.lansalor.data.datasources.models.geofence

data class GeofenceRequestDTO(
    val address: String?,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val radius: Double,
    val familyId: String
)
