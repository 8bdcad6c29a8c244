/*
 * Each Unit emission asks the callback's GATT to read the device-name characteristic; when gatt is
 * null, the safe call makes it do nothing.
 */
package com.lansalor.ble.service

import kotlinx.coroutines.flow.FlowCollector

class DeviceNameReadCollector(private val callback: BleGattCallback) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        callback.gatt?.readCharacteristic(callback.deviceNameCharacteristic)
    }

}
