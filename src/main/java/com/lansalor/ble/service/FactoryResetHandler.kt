package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.BLEDeviceState
import com.lansalor.ble.domain.entities.Command

/**
 * Combines a factory reset command with the device state; the result carries no data.
 */
internal class FactoryResetHandler : suspend (Command.FactoryResetCommand, BLEDeviceState) -> Unit {
    /**
     * Uses neither argument and returns Unit for every command and state pair it receives.
     */
    override suspend fun invoke(factoryResetCommand: Command.FactoryResetCommand, bleDeviceState: BLEDeviceState) {
    }

}
