/*
 * Models the standard-type commands sent to a device. Each one exposes its arguments as a string
 * map through payloadMap. Every subclass passes StandardCommand up to DeviceCommand.
 */
package com.lansalor.ble.domain.entities

sealed class Command : DeviceCommand(CommandType.StandardCommand) {
    abstract val payloadMap: Map<String, String>

    class SendEncryptedPayloadCommand(val encryptedText: String = "", val partNumber: String = "") :
        Command() {
        override val payloadMap: Map<String, String>
            get() = mapOf("encrypted" to encryptedText, "partNo" to partNumber)
        // True when either field is empty, so a default-constructed instance counts as a finish
        // command.
        fun isFinishCommand() = encryptedText.isEmpty() || partNumber.isEmpty()
    }

    class NameDeviceCommand(val name: String) : Command() {
        override val payloadMap: Map<String, String>
            get() = mapOf("name" to name)
    }

    abstract class NoPayloadCommand : Command() {
        override val payloadMap: Map<String, String>
            get() = emptyMap()
    }

    object FactoryResetCommand : NoPayloadCommand()
    object EnterOTABootModeCommand : NoPayloadCommand()

}
