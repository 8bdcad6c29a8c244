package com.lansalor.ble.domain.repositories

import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.entities.CommandResponse
import kotlinx.coroutines.flow.Flow

/**
 * Represents the properties and actions available for BLE Command management
 */
interface BleCommandActions {
    // region public properties
    /**
     * Public property to observe BLE Commands
     */
    val bleCommands: Flow<Command>

    /**
     * Flow containing the result of the [Command] after dispatched to Bluetooth
     */
    val bleCommandResults: Flow<CommandResponse>
    // endregion

    // region public methods
    /**
     * Send BLE Command to the capable subscribers
     */
    suspend fun dispatchCommand(bleCommand: Command)
    /**
     * Send result (CommandResponse) to the [dispatchCommand] Method
     */
    suspend fun dispatchCommandResponse(
        commandResponse: CommandResponse
    )
    // endregion
}
