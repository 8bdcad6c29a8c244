/*
 * A suspending wrapper that packs the service type, user id, member state and alarm location into
 * the params of the person-triggered emergency alarm use case, then returns its creation result.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.usecases.alarms.CreateAlarmResult
import com.lansalor.domain.usecases.alarms.CreateEmergencyAlarmTriggeredByPersonUseCase
import com.lansalor.domain.usecases.alarms.ServiceType
import com.lansalor.domain.usecases.family.FamilyMemberState

suspend fun createEmergencyAlarmTriggeredByPerson(
    createEmergencyAlarmTriggeredByPersonUseCase: CreateEmergencyAlarmTriggeredByPersonUseCase,
    serviceType: ServiceType,
    userId: String,
    userState: FamilyMemberState,
    alarmLocation: Location
): CreateAlarmResult {
    // The params are positional, so this argument order must match the Params constructor.
    return createEmergencyAlarmTriggeredByPersonUseCase(
        CreateEmergencyAlarmTriggeredByPersonUseCase.Params(
            serviceType,
            userId,
            userState,
            alarmLocation
        )
    )
}
