/*
 * Holds one BLE device entry; only deviceProperties and deviceId are non-null.
 */
package com.lansalor.ble.data.dtos

data class BleDeviceDTO(
    val deviceName: String?,
    val deviceType: String?,
    val modelId: String?,
    val deviceProperties: DevicePropertiesDTO,
    val deviceId: String,
    val connectedClients: List<ConnectedClientDTO>?
)
