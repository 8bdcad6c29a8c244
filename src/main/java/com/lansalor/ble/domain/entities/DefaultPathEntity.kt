/*
 * Describes one firmware file entry with its checksum, version and date.
 */
package com.lansalor.ble.domain.entities

data class DefaultPathEntity(
    val description: String,
    val md5sum: String,
    val urgent: Boolean,
    val version: String,
    val file: String,
    val date: Long
)
