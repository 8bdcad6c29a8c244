/*
 * Narrows a flow of write events to those on the command characteristic; each collect runs the
 * upstream again through CommandCharacteristicFilter.
 */
package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.BleEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CommandCharacteristicFlow(private val flow: Flow<BleEvent.ButtonEvent.CharacteristicWritten>)
    : Flow<BleEvent.ButtonEvent.CharacteristicWritten> {
    override suspend fun collect(collector: FlowCollector<BleEvent.ButtonEvent.CharacteristicWritten>) {
        flow.collect(CommandCharacteristicFilter(collector))
    }

}
