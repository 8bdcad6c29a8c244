/*
 * Holds firmware version, battery level and an optional MAC address, each with a default.
 */
package com.lansalor.ble.domain.entities

data class DevicePropertiesEntity(
    val currentFwVersion: String = "",
    val batteryLevel: Int = 0,
    val macAddress: String? = null
)
