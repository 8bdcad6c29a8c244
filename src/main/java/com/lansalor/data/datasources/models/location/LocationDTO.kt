/*
 * One location record: type and timestamp are required, while coordinates, address, message and
 * geolocation fields may each be null.
 */
package com.lansalor.data.datasources.models.location

data class LocationDTO(
    val type: String,
    val timestamp: Long,
    val latitude: Double?,
    val longitude: Double?,
    val uuid: String?,
    val address: String?,
    val message: String?,
    val geoLocationName: String?,
    val geoLocationId: String?,
    val geoLocationEventType: String?
)
