/*
 * Pairs an alarm's type with what triggered it.
 */
package com.lansalor.domain.usecases.alarms

data class AlarmInfo(
    val alarmType: AlarmType,
    val alarmTrigger: AlarmTrigger
)
