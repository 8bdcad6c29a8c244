package com.lansalor.ble

import com.lansalor.ble.domain.entities.ButtonResponse
import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.entities.CommandResponse
import com.lansalor.ble.domain.entities.OTACommand
import com.lansalor.ble.service.commands.BLECommandManager
import com.lansalor.ble.service.commands.mapToRawCommand
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** The frames the app writes to the button's command characteristic and the answers it reads back. */
class BleCommandFramingTest {
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun commandsAreATypeByteFollowedByTheirPayload() {
        assertArrayEquals(bytes(0x01, 'P'.code, 'a'.code, 'n'.code, 'i'.code, 'c'.code, 0, 0, 0),
            Command.NameDeviceCommand("Panic").mapToRawCommand())
        // names are cut to 8 characters
        assertEquals("Button12", String(Command.NameDeviceCommand("Button123456").mapToRawCommand(), 1, 8))
        assertArrayEquals(bytes(0x02), Command.FactoryResetCommand.mapToRawCommand())
        assertArrayEquals(bytes(0x03) + ByteArray(19), Command.EnterOTABootModeCommand.mapToRawCommand())
    }

    @Test
    fun signedPayloadPartsCarryTheirNumberAndTheFinishPartIsEmpty() {
        assertArrayEquals(bytes(0x04, 0x02, 0, 0, 0, 0, 1, 0, 0, 0xAB, 0xCD),
            Command.SendEncryptedPayloadCommand("ABCD", "2").mapToRawCommand())
        assertArrayEquals(bytes(0x04) + ByteArray(8), Command.SendEncryptedPayloadCommand().mapToRawCommand())
    }

    @Test
    fun transferCommandsAndTheButtonsAnswersDecode() {
        assertArrayEquals(bytes(0x00), BLECommandManager.mapOTACommandRequestToRawType(OTACommand.StartTransferCommand))
        assertArrayEquals(bytes(0x03), BLECommandManager.mapOTACommandRequestToRawType(OTACommand.EndTransferCommand))
        assertEquals(listOf(CommandResponse.RESULT_OK, CommandResponse.COMMAND_ERROR, CommandResponse.UNKNOWN_ERROR),
            listOf(0, 3, 0x80).map { BLECommandManager.mapRawResponseToCommandResponse(bytes(it)) })
        assertEquals(listOf(ButtonResponse.LONG_PRESS, ButtonResponse.LONG_PRESS_RELEASE, ButtonResponse.UNKNOWN_ERROR),
            listOf(2, 3, 4).map { BLECommandManager.mapRawResponseToButtonResponse(bytes(it)) })
    }
}
