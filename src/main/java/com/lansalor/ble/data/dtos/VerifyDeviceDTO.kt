package com.lansalor.ble.data.dtos

/**
 * Verify device data
 */
data class VerifyDeviceDTO(
    val deviceId: String,
    val uuid: String,
    val birthDocumentId: String,
    val signature: String
)
