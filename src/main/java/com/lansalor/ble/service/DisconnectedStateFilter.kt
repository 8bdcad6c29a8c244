/*
 * Passes to the wrapped collector only values equal to BLEDeviceState.DEVICE_DISCONNECTED; every
 * other state is dropped without being emitted.
 */
package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.BLEDeviceState
import kotlinx.coroutines.flow.FlowCollector

internal class DisconnectedStateFilter(
    private val downstream: FlowCollector<BLEDeviceState>
) :
    FlowCollector<BLEDeviceState> {
    override suspend fun emit(value: BLEDeviceState) {
        if (value == BLEDeviceState.DEVICE_DISCONNECTED) downstream.emit(value)
    }
}
