/*
 * Sealed base that fixes each command's CommandType at construction.
 */
package com.lansalor.ble.domain.entities

sealed class DeviceCommand(val commandType : CommandType)
