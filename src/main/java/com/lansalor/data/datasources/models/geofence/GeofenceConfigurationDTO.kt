/*
 * Carries a geofence's name, address, coordinates and radius, plus familyId, userId and the
 * onEnter/onLeave flags.
 */
package com.lansalor.data.datasources.models.geofence

data class GeofenceConfigurationDTO(
    val locationId: String,
    val familyId: String,
    val userId: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val radius: Double,
    val onEnter: Boolean,
    val onLeave: Boolean
)
