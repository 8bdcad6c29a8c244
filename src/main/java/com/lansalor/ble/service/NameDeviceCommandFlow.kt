/*
 * Restricts a command-result flow to name-device commands by collecting the upstream through
 * NameDeviceCommandFilter; each collect restarts the upstream.
 */
package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.entities.CommandResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NameDeviceCommandFlow(private val flow: Flow<Pair<Command, CommandResponse>>)
    : Flow<Pair<Command, CommandResponse>> {
    override suspend fun collect(collector: FlowCollector<Pair<Command, CommandResponse>>) {
        flow.collect(NameDeviceCommandFilter(collector))
    }

}
