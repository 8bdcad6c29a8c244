/*
 * Relays BLE commands and their responses between producers and consumers through two shared
 * flows, exposed read-only so that only this class can emit. One lazily created instance is shared
 * by all callers. Neither flow has a replay or buffer, so emit suspends until every current
 * collector takes the value, and a value emitted while nobody is collecting is dropped.
 */
package com.lansalor.ble.service.commands

import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.entities.CommandResponse
import com.lansalor.ble.domain.repositories.BleCommandActions
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class BleCommandDispatcher private constructor() : BleCommandActions {

    private val internalCommandChannel = MutableSharedFlow<Command>()
    private val internalResultChannel = MutableSharedFlow<CommandResponse>()

    override val bleCommands: SharedFlow<Command> = internalCommandChannel.asSharedFlow()
    override val bleCommandResults: SharedFlow<CommandResponse> = internalResultChannel.asSharedFlow()

    override suspend fun dispatchCommand(bleCommand: Command) {
        internalCommandChannel.emit(bleCommand)
    }

    override suspend fun dispatchCommandResponse(commandResponse: CommandResponse) {
        internalResultChannel.emit(commandResponse)
    }

    companion object {
        /**
         * Renames the property getter for Java so it does not clash with the explicit getInstance
         * method below.
         */
        @get:JvmName("instanceValue")
        val instance: BleCommandDispatcher by lazy { BleCommandDispatcher() }

        @JvmStatic
        fun getInstance() = instance
    }
}
