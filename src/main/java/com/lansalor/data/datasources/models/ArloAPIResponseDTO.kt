/*
 * Wraps a response payload of any type T together with a success flag.
 */
package com.lansalor.data.datasources.models

data class ArloAPIResponseDTO<T>(
    val data: T,
    val success: Boolean
)
