/*
 * Holds only the onEnter and onLeave flags, with no location or ID.
 */
package com.lansalor.data.datasources.models.geofence

data class GeofenceConfigurationRequestDTO(
    val onEnter: Boolean,
    val onLeave: Boolean
)
