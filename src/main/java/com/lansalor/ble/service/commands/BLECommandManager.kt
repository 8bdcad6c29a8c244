/*
 * Turns domain Command and OTACommand values into byte arrays for sending over BLE, and turns
 * received byte arrays back into response enums. An outgoing command is built in two steps: a
 * payload is chosen for the command type, then createCommand writes a one-byte command ID at index
 * 0 and copies the payload from index 1. Responses are classified by their first byte alone, and
 * any unmapped value becomes an unknown result. The object holds no state, so its methods can be
 * called in any order.
 */
package com.lansalor.ble.service.commands

import com.lansalor.ble.domain.entities.ButtonResponse
import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.entities.CommandResponse
import com.lansalor.ble.domain.entities.OTACommand
import com.lansalor.ble.service.executors.BluetoothDataUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder

internal object BLECommandManager {
    /**
     * Name payloads are always exactly this many bytes: longer names are cut and shorter ones stay
     * zero-filled.
     */
    private const val NAME_PAYLOAD_BYTES_SIZE = 8
    private const val REQUEST_TYPE_OFFSET = 0
    private const val PAYLOAD_OFFSET = 1

    fun mapCommandRequestToRawType(command: Command): ByteArray {
        return createCommand(command, getPayloadByteArrayByCommand(command))
    }

    private fun getPayloadByteArrayByCommand(command: Command): ByteArray = when (command) {
        is Command.SendEncryptedPayloadCommand -> {
            // Both parts must be non-empty, otherwise the fixed string below is sent instead of a
            // partial payload.
            if (command.encryptedText.isNotEmpty() && command.partNumber.isNotEmpty()) {
                // The hex text is a leading zero digit, then the part number, then fixed digits,
                // then the encrypted text, all converted as one string.
                BluetoothDataUtils.hexStringToByteArray(
                        "0${command.partNumber}000000" +
                                "00010000" +
                                command.encryptedText
                )
            } else {
                BluetoothDataUtils.hexStringToByteArray("0000000000000000")
            }
        }

        is Command.NameDeviceCommand -> {
            val payloadBuffer = ByteBuffer.allocate(NAME_PAYLOAD_BYTES_SIZE).apply {
                order(ByteOrder.LITTLE_ENDIAN)
                // Each character code is cut to its low byte, so wider characters lose their high
                // bits, and unused slots keep the zeros from allocate.
                command.name
                        .take(NAME_PAYLOAD_BYTES_SIZE)
                        .forEach { put(it.code.toByte()) }
            }
            payloadBuffer.array()
        }

        else -> byteArrayOf()
    }

    private fun createCommand(command: Command, payload: ByteArray): ByteArray {
        val commandID: Int
        // The when must cover every Command type so that commandID is assigned once before use.
        // For example, FactoryResetCommand with its empty payload yields the single byte 0x02.
        val commandBuffer: ByteBuffer = when (command) {
            Command.EnterOTABootModeCommand -> {
                commandID = 0x03
                // This size is fixed and ignores the payload, so the result is 0x03 followed by 19
                // zero bytes.
                ByteBuffer.allocate(20)
            }

            is Command.NameDeviceCommand -> {
                commandID = 0x01
                ByteBuffer.allocate(1 + payload.size)
            }


            Command.FactoryResetCommand -> {
                commandID = 0x02
                ByteBuffer.allocate(1 + payload.size)
            }

            is Command.SendEncryptedPayloadCommand -> {
                commandID = 0x04
                ByteBuffer.allocate(1 + payload.size)
            }

            is Command.NoPayloadCommand -> {
                commandID = -1
                ByteBuffer.allocate(1 + payload.size)
            }
        }

        commandBuffer.apply {
            order(ByteOrder.LITTLE_ENDIAN)
            put(REQUEST_TYPE_OFFSET, commandID.toByte())
            // Absolute puts leave the buffer position unchanged, and array() returns the whole
            // backing array, so the output length equals the allocated size.
            payload.forEachIndexed { index, byte ->
                put(PAYLOAD_OFFSET + index, byte)
            }
        }

        return commandBuffer.array()
    }

    fun mapOTACommandRequestToRawType(command: OTACommand): ByteArray {
        return createOTACommand(getRequestTypeByOTACommand(command))
    }

    private fun getRequestTypeByOTACommand(command: OTACommand): Int {
        return when (command) {
            OTACommand.EndTransferCommand -> 0x03
            is OTACommand.StartTransferCommand -> 0x00
            is OTACommand.NoPayloadOTACommand -> -1
        }
    }

    private fun createOTACommand(commandID: Int): ByteArray {
        // OTA commands are one byte with no payload. For example, EndTransferCommand gives 0x03,
        // and NoPayloadOTACommand's -1 is written as 0xFF.
        val commandBuffer: ByteBuffer = ByteBuffer.allocate(1)

        commandBuffer.apply {
            order(ByteOrder.LITTLE_ENDIAN)
            put(REQUEST_TYPE_OFFSET, commandID.toByte())
        }

        return commandBuffer.array()
    }

    fun mapRawResponseToCommandResponse(rawResponse: ByteArray): CommandResponse {
        val responseBuffer = ByteBuffer.wrap(rawResponse).apply {
            order(ByteOrder.LITTLE_ENDIAN)
        }

        // Only the first byte is read, and an empty array throws IndexOutOfBoundsException. The
        // byte is sign-extended, so 0xFF becomes -1 and falls to the else branch.
        return getCommandResponseById(responseBuffer.get(0).toInt())
    }

    private fun getCommandResponseById(commandID: Int): CommandResponse {
        return when (commandID) {
            0x00 -> CommandResponse.RESULT_OK
            0x01 -> CommandResponse.FORMAT_ERROR
            0x02 -> CommandResponse.OPCODE_ERROR
            0x03 -> CommandResponse.COMMAND_ERROR
            else -> CommandResponse.UNKNOWN_ERROR
        }
    }

    fun mapRawResponseToButtonResponse(rawResponse: ByteArray): ButtonResponse {
        val responseBuffer = ByteBuffer.wrap(rawResponse).apply {
            order(ByteOrder.LITTLE_ENDIAN)
        }

        return getButtonResponseById(responseBuffer.get(0).toInt())
    }

    private fun getButtonResponseById(commandID: Int): ButtonResponse {
        return when (commandID) {
            0x00 -> ButtonResponse.RETURN_ACK
            0x01 -> ButtonResponse.SHORT_PRESS
            0x02 -> ButtonResponse.LONG_PRESS
            0x03 -> ButtonResponse.LONG_PRESS_RELEASE
            else -> ButtonResponse.UNKNOWN_ERROR
        }
    }


}
