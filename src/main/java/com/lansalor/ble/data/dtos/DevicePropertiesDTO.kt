/*
 * Holds currentFwVersion, batteryLevel and macAddress; every field has a default.
 */
package com.lansalor.ble.data.dtos

data class DevicePropertiesDTO(
    val currentFwVersion: String = "",
    val batteryLevel: Int? = null,
    val macAddress: String? = null
)
