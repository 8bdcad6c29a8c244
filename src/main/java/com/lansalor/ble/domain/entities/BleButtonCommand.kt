/*
 * Button-related device commands, each tagged with CommandType.ButtonCommand through the shared
 * DeviceCommand base.
 */
package com.lansalor.ble.domain.entities

sealed class BleButtonCommand : DeviceCommand(commandType = CommandType.ButtonCommand) {
    object ButtonACK : BleButtonCommand()
}
