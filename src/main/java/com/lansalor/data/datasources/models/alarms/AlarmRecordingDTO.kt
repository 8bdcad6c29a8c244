/*
 * Describes a recording by URL, device id and a date-time string.
 */
package com.lansalor.data.datasources.models.alarms

data class AlarmRecordingDTO(
    val url: String,
    val datetime: String,
    val deviceId: String
)
