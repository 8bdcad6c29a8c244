/*
 * Tags each DeviceCommand with one of three command categories.
 */
package com.lansalor.ble.domain.entities

sealed interface CommandType {
    object StandardCommand : CommandType
    object ButtonCommand : CommandType
    object OtaCommand : CommandType
}
