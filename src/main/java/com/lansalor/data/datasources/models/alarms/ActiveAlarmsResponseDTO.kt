/*
 * Lists a user's active alarms, each as an ActiveAlarmDTO.
 */
package com.lansalor.data.datasources.models.alarms

data class ActiveAlarmsResponseDTO(
    val userAlarms: List<ActiveAlarmDTO>
)
