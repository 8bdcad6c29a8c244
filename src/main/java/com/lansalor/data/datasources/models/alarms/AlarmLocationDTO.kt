/*
 * Holds a latitude and longitude pair with an integer accuracy value.
 */
package com.lansalor.data.datasources.models.alarms

data class AlarmLocationDTO(
    val lat: Double,
    val lng: Double,
    val accuracy: Int
)
