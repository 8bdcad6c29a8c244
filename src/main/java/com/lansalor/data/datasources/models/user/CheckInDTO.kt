/*
 * Carries one check-in's coordinates, address and battery level.
 */
package com.lansalor.data.datasources.models.user

/**
 * alarmId and checkInRequestId default to null, so callers may omit them.
 */
data class CheckInDTO(
    val uuid: String,
    val type: String,
    val latitude: Double,
    val longitude: Double,
    val address: String,
    val alarmId: String? = null,
    val checkInRequestId: String? = null,
    val batteryLevel: Int

)
