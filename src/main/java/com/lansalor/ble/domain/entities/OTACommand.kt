/*
 * Models over-the-air device commands as a sealed hierarchy sharing one command type and exposing
 * a string payload map. The start and end transfer markers carry an empty map.
 */
package com.lansalor.ble.domain.entities

sealed class OTACommand : DeviceCommand(CommandType.OtaCommand) {
    abstract val payloadMap: Map<String, String>

    /**
     * OTA command that carries no payload
     */
    open class NoPayloadOTACommand : OTACommand() {
        override val payloadMap: Map<String, String>
            get() = emptyMap()
    }

    object StartTransferCommand : NoPayloadOTACommand()
    object EndTransferCommand : NoPayloadOTACommand()
}
