/*
 * Wraps a non-null list of BleDeviceDTO entries under userDeviceSafeList.
 */
package com.lansalor.ble.data.dtos

data class BleDeviceResponseDTO(
    val userDeviceSafeList: List<BleDeviceDTO>
)
