/*
 * Pairs a required uuid with a clientName that defaults to empty.
 */
package com.lansalor.ble.data.dtos

data class ConnectedClientDTO(
    val uuid: String,
    val clientName: String = ""
)
