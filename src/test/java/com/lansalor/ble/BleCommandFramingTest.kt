package com.lansalor.ble

import com.lansalor.ble.domain.entities.ButtonResponse
import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.entities.CommandResponse
import com.lansalor.ble.service.commands.BLECommandManager
import com.lansalor.ble.service.commands.mapToRawCommand
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules of the button's frames that the pairing, alarm and firmware tests don't reach. */
class BleCommandFramingTest {
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun aLongNameIsCutAndResetAndBootModeAreTheirTypeByte() {
        assertArrayEquals(bytes(0x01) + "Button12".toByteArray(), Command.NameDeviceCommand("Button123456").mapToRawCommand())
        assertArrayEquals(bytes(0x02), Command.FactoryResetCommand.mapToRawCommand())
        assertArrayEquals(bytes(0x03) + ByteArray(19), Command.EnterOTABootModeCommand.mapToRawCommand())
    }

    @Test
    fun errorAndUnknownAnswersDecode() {
        assertEquals(listOf(CommandResponse.COMMAND_ERROR, CommandResponse.UNKNOWN_ERROR),
            listOf(3, 0x80).map { BLECommandManager.mapRawResponseToCommandResponse(bytes(it)) })
        assertEquals(ButtonResponse.UNKNOWN_ERROR, BLECommandManager.mapRawResponseToButtonResponse(bytes(4)))
    }
}
