/*
 * Carries a presigned URL with a Long file name, a type and a maximum duration.
 */
package com.lansalor.data.datasources.models.media

data class PresignedURLResponseDTO(
        val presignedURL: String,
        val fileName: Long,
        val type: String,
        val maxDuration: Int
)
