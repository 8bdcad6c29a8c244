/*
 * Stores one member's geofence setup for a location; its mutable onEnter and onLeave flags feed
 * notification entries.
 */
package com.lansalor.domain.usecases.geofencing

data class GeofenceConfigurationEntity(
    val locationId: String,
    val familyId: String,
    val userId: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val radius: Double,
    var onEnter: Boolean,
    var onLeave: Boolean
)
