/*
 * Forwards only CharacteristicWritten events to the wrapped collector; every other value, null
 * included, fails the type check and is dropped without error.
 */
package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.BleEvent
import kotlinx.coroutines.flow.FlowCollector

class CharacteristicWrittenFilter(private val collector: FlowCollector<Any?>) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is BleEvent.ButtonEvent.CharacteristicWritten) {
            collector.emit(value)
        }
    }
}
