/*
 * Describes a livestream by URL, device id and a date-time kept as unparsed text.
 */
package com.lansalor.data.datasources.models.alarms

data class AlarmLivestreamDTO(
    val url: String,
    val datetime: String,
    val deviceid: String,
)
