package com.lansalor.ble.service

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceNameUpdateFlow(private val upstream: Flow<Any?>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collection wraps this collector in a new DeviceNameCharacteristicWrittenFilter, so no
        // filter state is shared between collectors.
        upstream.collect(DeviceNameCharacteristicWrittenFilter(collector))
    }
}
