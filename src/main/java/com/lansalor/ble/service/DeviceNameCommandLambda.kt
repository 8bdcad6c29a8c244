package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.entities.CommandResponse

/**
 * Combining function whose arguments are ignored. It only marks that a command result and a write
 * event have both arrived.
 */
class DeviceNameCommandLambda : suspend (
    Pair<Command, CommandResponse>,
    BleEvent.ButtonEvent.CharacteristicWritten) -> Unit {
    override suspend fun invoke(
        result: Pair<Command, CommandResponse>,
        writeEvent: BleEvent.ButtonEvent.CharacteristicWritten
    ) {
        // Only pairs the two events; their values are not used.
    }

}
