/*
 * Forwards every CharacteristicWritten event whatever its characteristic UUID and drops all other
 * values, null included, the same as CharacteristicWrittenFilter.
 */
package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.BleEvent
import kotlinx.coroutines.flow.FlowCollector

class DeviceNameCharacteristicWrittenFilter(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is BleEvent.ButtonEvent.CharacteristicWritten) {
            collector.emit(value)
        }
    }

}
