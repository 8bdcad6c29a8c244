/*
 * Passes a command result on only when its command is a NameDeviceCommand instance, whatever the
 * response, so failed results reach the collector too.
 */
package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.entities.CommandResponse
import kotlinx.coroutines.flow.FlowCollector

class NameDeviceCommandFilter(
    private val collector: FlowCollector<Pair<Command, CommandResponse>>
) : FlowCollector<Pair<Command, CommandResponse>> {
    override suspend fun emit(value: Pair<Command, CommandResponse>) {
        if (value.first is Command.NameDeviceCommand) {
            collector.emit(value)
        }
    }

}
