/*
 * Carries one device claim for a single connected client; only deviceName has a default.
 */
package com.lansalor.ble.data.dtos

data class ClaimDeviceDTO(
    val deviceName: String = "",
    val deviceType: String,
    val modelId: String,
    val deviceProperties: DevicePropertiesDTO,
    val deviceId: String,
    val connectedClient: ConnectedClientDTO,
    val birthDocumentId: String,
    val claimCode: String
)
