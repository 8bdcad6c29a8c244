package com.lansalor.ble.data.dtos

/**
 * Update device data
 */
data class UpdateDeviceDTO(
    val deviceName: String?,
    val deviceProperties: DevicePropertiesDTO
)
