/*
 * Wraps one non-null string field, userId_UUID, in an immutable data-class value.
 */
package com.lansalor.data.datasources.models.pin

data class PinResponseDTO(
    val userId_UUID: String
)
