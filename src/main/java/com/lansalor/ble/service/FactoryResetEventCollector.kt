package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.BleEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sends a device factory reset event for every value it receives.
 */
internal class FactoryResetEventCollector(private val callback: BleGattCallback) :
    FlowCollector<Unit> {
    /**
     * The value carries no data, so each emission sends exactly one DeviceFactoryReset event.
     */
    override suspend fun emit(value: Unit) {
        callback.sendBleEvent(
            BleEvent.ButtonEvent.DeviceFactoryReset
        )
    }
}
