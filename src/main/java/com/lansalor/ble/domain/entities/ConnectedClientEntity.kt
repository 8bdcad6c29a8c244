/*
 * Holds a connected client's uuid; clientName defaults to empty.
 */
package com.lansalor.ble.domain.entities

data class ConnectedClientEntity(
    val uuid: String,
    val clientName: String = ""
)
