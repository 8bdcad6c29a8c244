/*
 * Carries an error reply as three optional strings, any of which may be null.
 */
package com.lansalor.data.datasources.models

data class ErrorResponseDTO(
    val error: String?,
    val message: String?,
    val reason: String?
)
