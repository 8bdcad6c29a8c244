/*
 * Pairs a recording's url with its dateTime, both kept as plain strings.
 */
package com.lansalor.domain.usecases.alarms

data class AlarmRecording(
    val url: String,
    val dateTime: String
)
