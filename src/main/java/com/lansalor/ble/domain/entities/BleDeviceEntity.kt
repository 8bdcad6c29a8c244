package com.lansalor.ble.domain.entities

/**
 * Data class to hold all the requisite data for connecting to the device
 * */
data class BleDeviceEntity(
    val deviceName: String?,
    val deviceType: String?,
    val modelId: String?,
    val deviceProperties: DevicePropertiesEntity,
    val deviceId: String,
    val connectedClientList: List<ConnectedClientEntity>?,
)
