package com.lansalor.ble.data.dtos

/**
 * Verify device response
 */
data class VerifyDeviceResponseDTO(
    val deviceId: String?,
    val claimCode: String?,
    val error: String?,
    val message: String?,
    val reason: String?
)
