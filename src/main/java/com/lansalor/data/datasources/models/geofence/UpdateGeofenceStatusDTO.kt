/*
 * Pairs a plain string type with a single latitude/longitude point.
 */
package com.lansalor.data.datasources.models.geofence

data class UpdateGeofenceStatusDTO(
    val type: String,
    val latitude: Double,
    val longitude: Double
)
