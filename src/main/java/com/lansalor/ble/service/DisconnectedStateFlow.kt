/*
 * Wraps a state flow so each collection receives only DEVICE_DISCONNECTED values, filtered through
 * a fresh DisconnectedStateFilter per collector.
 */
package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.BLEDeviceState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DisconnectedStateFlow(private val upstream: Flow<BLEDeviceState>) :
    Flow<BLEDeviceState> {
    override suspend fun collect(collector: FlowCollector<BLEDeviceState>) {
        upstream.collect(DisconnectedStateFilter(collector))
    }
}
