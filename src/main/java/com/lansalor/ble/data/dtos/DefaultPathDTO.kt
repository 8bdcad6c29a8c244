/*
 * Groups a file with its version, md5sum, urgent flag and date.
 */
package com.lansalor.ble.data.dtos

data class DefaultPathDTO(
    val description: String,
    val md5sum: String,
    val urgent: Boolean,
    val version: String,
    val file: String,
    val date: Long
)
