/*
 * Wraps a single alarm ID string, the only field of this response.
 */
package com.lansalor.data.datasources.models.alarms

data class AlarmResponseDTO(val alarmId: String)
