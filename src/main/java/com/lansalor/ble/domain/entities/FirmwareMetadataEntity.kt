/*
 * Top-level firmware metadata: a schema version plus per-model entries.
 */
package com.lansalor.ble.domain.entities

data class FirmwareMetadataEntity(
    val models: List<MetadataModelEntity>,
    val schemaVersion: String
)
