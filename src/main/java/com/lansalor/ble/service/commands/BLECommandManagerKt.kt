/*
 * Lets a Command be encoded by calling BLECommandManager on itself.
 */
@file:JvmName("BLECommandManagerKt")

package com.lansalor.ble.service.commands

import com.lansalor.ble.domain.entities.Command

fun Command.mapToRawCommand(): ByteArray {
    return BLECommandManager.mapCommandRequestToRawType(this)
}
