/*
 * Streams an encrypted hex string to a BLE device in fixed-size chunks, one command per chunk,
 * then a closing command. start() first launches two collectors and then sends chunk 1. One
 * collector pairs each sent command with a write acknowledgement on the command characteristic and
 * sends the next chunk or the closing command. The other reads command responses to report status
 * and calls finish() on the closing command's response.
 */
package com.lansalor.ble.service.executors

import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.entities.CommandResponse
import com.lansalor.ble.domain.repositories.BleCommandActions
import com.lansalor.ble.domain.repositories.BleEventActions
import com.lansalor.ble.service.BLEConstants
import com.lansalor.ble.service.commands.mapToRawCommand
import com.lansalor.ble.service.sendBleCommand
import com.lansalor.ble.service.updateDeviceStatus
import com.lansalor.domain.architecture.DispatcherProvider
import com.lansalor.domain.utils.CoroutineAware
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.zip

class SignedPayloadCommandBuffer(
    private val bleCommandExecutor: BleCommandExecutor,
    private val encryptedHexStringPayload: String,
    private val bleCommandActions: BleCommandActions,
    private val bleEventActions: BleEventActions,
    override val coroutineScope: CoroutineScope
): CoroutineAware {
    /**
     * With isInProgress, this makes start() return at once while a transfer runs; finish() sets
     * it, so a finished instance cannot be started again.
     */
    private val hasFinished = AtomicBoolean(false)
    private val isInProgress = AtomicBoolean(false)

    /**
     * Set after each chunk is sent: true once that chunk reached the end of the payload. The
     * acknowledgement collector reads it to choose between the next chunk and the closing command.
     */
    internal var isEncryptedTextBufferFinished: Boolean = false
    /**
     * Zero-based index of the next chunk to send.
     */
    private var encryptedTextPartNumber = 0
    private var payloadCommandExecutionJob: Job? = null
    private var characteristicWrittenJob: Job? = null

    fun start() {
        if (hasFinished.get() || isInProgress.get()) return
        isInProgress.set(true)
        // Both collectors are launched before the first send, so neither misses chunk 1's command,
        // write event or response.
        observePayloadCommandExecution()
        observeCharacteristicWrittenExecution()
        sendEncryptedPayload()
    }

    // Each write acknowledged on the command characteristic triggers the next chunk,
    // or the finish command once the whole payload has been sent.
    // Started undispatched: zip collects the commands in this coroutine, so it has subscribed to
    // them before start() sends the first chunk, which the command stream does not keep.
    private fun observeCharacteristicWrittenExecution() {
        characteristicWrittenJob = coroutineScope.launch(DispatcherProvider.io, CoroutineStart.UNDISPATCHED) {
            // zip pairs the nth command with the nth matching write event by position alone, so
            // each command consumes exactly one acknowledgement.
            bleCommandActions.bleCommands
            .zip(
                bleEventActions.bleEvents
                    .filterIsInstance<BleEvent.ButtonEvent.CharacteristicWritten>()
                    .filter { event ->
                        event.characteristic.uuid == BLEConstants.BLE_CHAR_COMMAND_UUID
                    }
            ) { command, event ->
                command to event
            }.collect { (command, _) ->
                if (command is Command.SendEncryptedPayloadCommand) {
                    if (isEncryptedTextBufferFinished) {
                        sendEncryptedPayloadDone()
                        // Cancelling stops further pairing after the closing command. The transfer
                        // then ends in the response collector.
                        characteristicWrittenJob?.cancel()
                    } else {
                        sendEncryptedPayload()
                    }
                }
            }
        }
    }

    // Started undispatched too, so the zip of commandExecutions has subscribed to chunk 1.
    private fun observePayloadCommandExecution() {
        payloadCommandExecutionJob = coroutineScope.launch(DispatcherProvider.io, CoroutineStart.UNDISPATCHED) {
            bleCommandExecutor.commandExecutions
                .filter { pair ->
                    pair.first is Command.SendEncryptedPayloadCommand
                }
                .collect { (command, response) ->
                    if ((command as Command.SendEncryptedPayloadCommand).isFinishCommand()) {
                        if (response == CommandResponse.RESULT_OK) {
                            updateDeviceStatus("Verify encryption success")
                        } else {
                            updateDeviceStatus("Verify encryption error = ${response.commandResult}")
                        }
                        finish()
                    } else {
                        if (response == CommandResponse.RESULT_OK) {
                            updateDeviceStatus("Sent payload success")
                        } else {
                            updateDeviceStatus("Send payload error = ${response.commandResult}")
                        }
                    }
                }
        }
    }

    private fun sendEncryptedPayload() {
        // Example with a 450-character payload: the chunks cover 0–200, 200–400 and 400–450, and
        // are reported as 1, 2 and 3 of ceil(450/200)=3. After the third chunk, endExclusive is
        // 450, which equals the length, so the flag turns true. An empty payload sends one empty
        // chunk and sets the flag immediately.
        val startIndex = encryptedTextPartNumber * BATCH_SIZE
        val endExclusive = minOf(
            encryptedTextPartNumber * BATCH_SIZE + BATCH_SIZE,
            encryptedHexStringPayload.length
        )
        val totalChunks = ceil(encryptedHexStringPayload.length / BATCH_SIZE.toFloat()).toInt()
        updateDeviceStatus("Sending " +
                "chunk=${encryptedTextPartNumber + 1} of $totalChunks; " +
                "start=$startIndex end=$endExclusive")
        val subPayload = encryptedHexStringPayload.substring(startIndex, endExclusive)
        // Sends the one-based part number as a string alongside the chunk.
        val command = Command.SendEncryptedPayloadCommand(
            subPayload,
            (encryptedTextPartNumber+1).toString()
        )
        updateDeviceStatus(
            "Payload content = " + BluetoothDataUtils.byteArrayToHexString(command.mapToRawCommand())
        )
        sendBleCommand(command)
        // Incremented only after the command is built, so the command carries this chunk's number
        // rather than the next one.
        encryptedTextPartNumber++
        isEncryptedTextBufferFinished = endExclusive >= encryptedHexStringPayload.length
    }

    private fun sendEncryptedPayloadDone() {
        val command = Command.SendEncryptedPayloadCommand()
        updateDeviceStatus(
            "Sending payload done: " + BluetoothDataUtils.byteArrayToHexString(command.mapToRawCommand())
        )
        sendBleCommand(command)
    }

    /**
     * Called from inside the response collector, so it cancels its own job as well as the
     * acknowledgement collector.
     */
    private fun finish() {
        isInProgress.set(false)
        hasFinished.set(true)
        characteristicWrittenJob?.cancel()
        characteristicWrittenJob = null

        payloadCommandExecutionJob?.cancel()
        payloadCommandExecutionJob = null
    }

    companion object {
        /**
         * Number of payload characters sent in each chunk command.
         */
        const val BATCH_SIZE = 200
    }
}
