package com.lansalor.ble.data.dtos

/**
 * Metadata model containing version and default paths
 */
data class MetadataModelDTO(
    val defaultPath: List<DefaultPathDTO>,
    val version: String,
    val modelId: String
)
