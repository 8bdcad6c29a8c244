/*
 * Carries a single PIN string as an immutable data-class value.
 */
package com.lansalor.data.datasources.models.pin

data class PinDTO(
    val pin: String,
)
