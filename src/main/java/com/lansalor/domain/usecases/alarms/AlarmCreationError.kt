/*
 * Sealed set of alarm creation failures; only AlarmNotCreated passes on a CreateAlarmError.
 * Because alarmTrigger is a var, setting it on an object case is shared everywhere.
 */
package com.lansalor.domain.usecases.alarms

sealed class AlarmCreationError(
    val createAlarmError: CreateAlarmError? = null,
    var alarmTrigger: AlarmTrigger? = null
) {
    object AlarmForOfflineMember : AlarmCreationError()

    object AlarmNotCreatedUnknownLocation : AlarmCreationError()

    class AlarmNotCreated(createAlarmError: CreateAlarmError? = null) :
        AlarmCreationError(createAlarmError)

    object AlarmOutsideUSNotAllowed : AlarmCreationError()

    object AlarmOutsideUSCannotSend : AlarmCreationError()
}
