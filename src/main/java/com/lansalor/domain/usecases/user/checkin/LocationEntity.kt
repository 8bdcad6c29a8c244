/*
 * Holds one check-in record: its time and type, with optional identifier, coordinates, message and
 * geolocation details.
 */
package com.lansalor.domain.usecases.user.checkin

/**
 * Only address is mutable, and it defaults to null.
 */
data class LocationEntity(

    val uuid: String?,

    val timestamp: Long,

    val latitude: Double?,
    val longitude: Double?,

    var address: String? = null,

    val type: CheckInType,

    val message: String?,

    val geoLocationName: String?,
    val geoLocationId: String?,
    val geoLocationEventType: String?,
)
