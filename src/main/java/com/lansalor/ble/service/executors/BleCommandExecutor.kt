/*
 * Sends BLE commands from the shared BleCommandDispatcher to a device by writing each one to a
 * single GATT characteristic, and exposes each command paired with its response. Construction
 * starts the collecting job at once, so commands emitted after that are written to the device.
 * finish() stops the writing, and the executor cannot restart it afterwards.
 */
package com.lansalor.ble.service.executors

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.entities.CommandResponse
import com.lansalor.ble.service.commands.BleCommandDispatcher
import com.lansalor.ble.service.commands.mapToRawCommand
import com.lansalor.ble.service.updateDeviceStatus
import com.lansalor.ble.service.writeChar
import com.lansalor.domain.utils.CoroutineAware
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.zip

class BleCommandExecutor(
    private val commandCharacteristic: BluetoothGattCharacteristic,
    private val gatt: BluetoothGatt,
    override val coroutineScope: CoroutineScope
) : CoroutineAware {
    private var commandExecutionJob: Job? = null

    /**
     * zip pairs commands and results by position: the first command with the first result, the
     * second with the second, and so on. It only emits when both flows have a new value.
     */
    val commandExecutions: Flow<Pair<Command, CommandResponse>> = BleCommandDispatcher.getInstance().let {
        it.bleCommands.zip(it.bleCommandResults) { command, response ->
            command to response
        }
    }

    init {
        observeCommandExecution()
    }

    private fun observeCommandExecution() {
        // Collection runs on Dispatchers.IO inside the caller's scope, so cancelling that scope
        // also stops writing.
        commandExecutionJob = coroutineScope.launch(Dispatchers.IO) {
            BleCommandDispatcher.getInstance().bleCommands.collect {
                updateDeviceStatus(status = "Executing command: $it; payload: ${it.payloadMap}")
                // The command is first reported as the device status with its payload map, then
                // turned into raw bytes and written to the characteristic.
                val command = it.mapToRawCommand()
                gatt.writeChar(commandCharacteristic, command)
            }
        }
    }

    /**
     * Cancelling and clearing the job makes repeated calls harmless, but nothing launches the job
     * again after this.
     */
    fun finish() {
        commandExecutionJob?.cancel()
        commandExecutionJob = null
    }
}
