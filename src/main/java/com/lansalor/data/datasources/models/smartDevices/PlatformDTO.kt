/*
 * Bundles four required, non-null string fields into one immutable data-class record.
 */
package com.lansalor.data.datasources.models.smartDevices

data class PlatformDTO(
    val os: String,
    val version: String,
    val model: String,
    val arloVersion: String
)
