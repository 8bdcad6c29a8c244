/*
 * Converts alarm data objects into domain entities, as pure functions on a stateless object. The
 * active-alarm conversion copies ids, timestamps and coordinates unchanged. It turns the alarm
 * status, the trigger source and each service type into domain enums through their enumOf
 * functions. The dispatch-contacts conversion passes the service name and numbers straight
 * through.
 */
package com.lansalor.data.mappers

import com.lansalor.data.datasources.models.alarms.ActiveAlarmDTO
import com.lansalor.data.datasources.models.alarms.DispatchServiceContactsDTO
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.alarms.AlarmStatusType
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.domain.usecases.alarms.DispatchServiceContactsEntity
import com.lansalor.domain.usecases.alarms.ServiceType

object AlarmMapper {
    fun convertActiveAlarmDTOToActiveAlarmEntity(
        activeAlarmDTO: ActiveAlarmDTO
    ) = activeAlarmDTO.run {
        ActiveAlarmEntity(
            alarmId = alarmId,
            userId = userId,
            alarmStatus = AlarmStatusType.enumOf(alarmStatus),
            statusUpdatedOn = statusUpdatedOn,
            fireOffTime = fireOffTime,
            triggeredBy = AlarmTriggeredType.enumOf(triggeredBy),
            triggeredById = triggeredById,
            serviceTypes = (this.serviceTypes ?: emptyArray()).mapTo(mutableListOf()) {
                // A null serviceTypes array becomes an empty list. Otherwise each entry is
                // converted in order, so two raw strings give a two-element list.
                ServiceType.enumOf(it)
            },
            locationCoordinates = locationCoordinates
        )
    }

    fun convertDispatchServiceContactsDTOToDispatchServiceContactsEntity(
        dispatchServiceContactsDTO: DispatchServiceContactsDTO
    ) = dispatchServiceContactsDTO.run {
        // Arguments are positional, so their order must match the DispatchServiceContactsEntity
        // constructor.
        DispatchServiceContactsEntity(dispatchServiceName, dispatchNumbers)
    }
}
