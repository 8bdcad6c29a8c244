/*
 * Narrows an untyped upstream flow to factory reset commands by collecting it through a new
 * FactoryResetCommandFilter each time.
 */
package com.lansalor.ble.service

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FactoryResetCommandFlow(private val upstream: Flow<Any?>) :
    Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(FactoryResetCommandFilter(collector))
    }
}
