/*
 * Holds an optional created alarm and an optional creation error, both null by default.
 */
package com.lansalor.domain.usecases.alarms

data class CreateAlarmResult(
    val alarmEntity: ActiveAlarmEntity? = null,
    val alarmCreationError: AlarmCreationError? = null
)
