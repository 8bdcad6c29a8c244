/*
 * Forwards a value downstream only when it is a Command.FactoryResetCommand; null and all other
 * values are dropped.
 */
package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.Command
import kotlinx.coroutines.flow.FlowCollector

internal class FactoryResetCommandFilter(private val downstream: FlowCollector<Any?>) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is Command.FactoryResetCommand) downstream.emit(value)
    }


}
