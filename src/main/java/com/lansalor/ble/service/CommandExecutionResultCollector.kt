/*
 * Turns a command and its response into status text on the shared BleGattCallback. Name-device,
 * factory-reset and enter-OTA-boot-mode commands each get a success line or a failure line, and
 * the failure line carries the response's commandResult. Only a successful OTA boot-mode command
 * also pushes an EnterOTAMode event through the callback.
 */
package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.entities.CommandResponse
import com.lansalor.logger.ArloLog
import kotlinx.coroutines.flow.FlowCollector

class CommandExecutionResultCollector(private val callback: BleGattCallback) :
    FlowCollector<Pair<Command, CommandResponse>> {
    /**
     * Reports each command's result as a device status line.
     */
    override suspend fun emit(result: Pair<Command, CommandResponse>) {
        // NameDeviceCommand is matched by type, so any instance counts, while the other two
        // commands are compared by equality; every other command falls to the empty branch and
        // reports no status.
        when (result.first) {
            is Command.NameDeviceCommand -> {
                if (result.second == CommandResponse.RESULT_OK) {
                    callback.updateDeviceStatus(
                        "Successfully wrote name"
                    )
                } else {
                    callback.updateDeviceStatus(
                        "Write name failed. error = ${result.second.commandResult}"
                    )
                }
            }
            Command.FactoryResetCommand -> {
                // The connection state is read only for the log line and does not change which
                // status is reported.
                val lastState = callback.bleConnectionActions.lastState
                ArloLog.d(
                    "ArloBluetooth",
                    "Factory reset command: Result=${result.second}; Last connection state: $lastState"
                )
                if (result.second == CommandResponse.RESULT_OK) {
                    callback.updateDeviceStatus("Factory reset successful")
                } else {
                    callback.updateDeviceStatus(
                        "Factory reset failed. error = ${result.second.commandResult}"
                    )
                }
            }
            Command.EnterOTABootModeCommand -> {
                if (result.second == CommandResponse.RESULT_OK) {
                    callback.updateDeviceStatus(
                        "Notifying entering boot mode"
                    )
                    // EnterOTAMode is sent after the status line and only on RESULT_OK, so a
                    // failed command never tells event listeners that boot mode was entered.
                    callback.sendBleEvent(
                        BleEvent.ButtonEvent.EnterOTAMode
                    )
                } else {
                    callback.updateDeviceStatus(
                        "Enter OTA boot mode failed. error = ${result.second.commandResult}"
                    )
                }
            }
            else -> {}
        }
    }

}
