/*
 * Pairs a timestamp and coordinates with a battery level in one immutable record.
 */
package com.lansalor.data.datasources.models.family

data class LocationDTO(
    val timestamp: Long,
    val latitude: Double,
    val longitude: Double,
    val batteryLevel: Int
)
