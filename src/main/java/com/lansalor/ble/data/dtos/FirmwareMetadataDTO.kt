package com.lansalor.ble.data.dtos

/**
 * Firmware metadata
 */
data class FirmwareMetadataDTO(
    val models: List<MetadataModelDTO>,
    val schemaVersion: String
)
