/*
 * Wraps a single non-null boolean success flag in an immutable data class.
 */
package com.lansalor.data.datasources.models.smartDevices

data class UpdatePushTokenResponseDTO(
    val success: Boolean
)
