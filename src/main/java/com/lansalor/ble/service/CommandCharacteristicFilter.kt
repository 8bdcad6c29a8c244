/*
 * Forwards a characteristic-write event only when its characteristic UUID equals the command
 * characteristic UUID; writes to any other characteristic, such as the button one, are dropped.
 */
package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.BleEvent
import kotlinx.coroutines.flow.FlowCollector

class CommandCharacteristicFilter(
    private val collector: FlowCollector<BleEvent.ButtonEvent.CharacteristicWritten>
) : FlowCollector<BleEvent.ButtonEvent.CharacteristicWritten> {
    override suspend fun emit(value: BleEvent.ButtonEvent.CharacteristicWritten) {
        if (value.characteristic.uuid == BLEConstants.BLE_CHAR_COMMAND_UUID) {
            collector.emit(value)
        }
    }

}
