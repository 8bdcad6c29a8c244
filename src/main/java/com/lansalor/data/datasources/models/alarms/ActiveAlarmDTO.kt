/*
 * Holds one active alarm's status, timing, trigger source, service types and location.
 */
package com.lansalor.data.datasources.models.alarms

import com.lansalor.domain.usecases.alarms.AlarmLocation

/**
 * serviceTypes is an Array, so the generated equals and hashCode compare it by identity, not
 * contents.
 */
data class ActiveAlarmDTO(
    val alarmId: String,
    val userId : String,
    val alarmStatus : String,
    val statusUpdatedOn : Long,
    val fireOffTime : Long,
    val triggeredBy : String,
    val triggeredById : String,
    val serviceTypes : Array<String>,
    val locationCoordinates: AlarmLocation,
)
