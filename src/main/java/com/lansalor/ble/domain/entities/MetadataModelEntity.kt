/*
 * Pairs a modelId and version with its list of firmware file entries.
 */
package com.lansalor.ble.domain.entities

data class MetadataModelEntity(
    val defaultPath: List<DefaultPathEntity>,
    val version: String,
    val modelId: String
)
