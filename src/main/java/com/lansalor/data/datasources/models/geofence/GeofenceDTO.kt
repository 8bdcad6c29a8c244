/*
 * Describes a geofence by ID, name, address, latitude/longitude and radius, without any flags.
 */
package com.lansalor.data.datasources.models.geofence

data class GeofenceDTO(
    val locationId: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val radius: Double
)
