/*
 * Creates a person-triggered emergency alarm after checking that the member is not offline, that a
 * location can be found and that it lies in the US. run first calls validateForErrors, which
 * resolves coordinates through getLocationForAlarm and asks geocodeProvider whether they are in
 * the US. Any error returns a result without an alarm. Otherwise run asks createAlarmUseCase for
 * an alarm id and, on success, loads the active alarm back into the result.
 */
package com.lansalor.domain.usecases.alarms

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.usecases.alarms.AlarmCreationError.AlarmForOfflineMember
import com.lansalor.domain.usecases.alarms.AlarmCreationError.AlarmNotCreatedUnknownLocation
import com.lansalor.domain.usecases.alarms.AlarmCreationError.AlarmOutsideUSCannotSend
import com.lansalor.domain.usecases.alarms.AlarmCreationError.AlarmOutsideUSNotAllowed
import com.lansalor.domain.usecases.family.FamilyMemberState
import com.lansalor.domain.usecases.family.FamilyMemberState.OFFLINE
import com.lansalor.domain.usecases.family.GetLastKnownLocationUseCase
import com.lansalor.domain.usecases.geocoder.GeocodeProvider

class CreateEmergencyAlarmTriggeredByPersonUseCase(
    private val createAlarmUseCase: CreateAlarmUseCase,
    private val getLastKnownLocationUseCase: GetLastKnownLocationUseCase,
    private val getCurrentLocationUseCase: GetCurrentLocationUseCase,
    private val geocodeProvider: GeocodeProvider,
    private val getActiveAlarmUseCase: GetActiveAlarmUseCase,
) : BaseUseCase<CreateEmergencyAlarmTriggeredByPersonUseCase.Params, CreateAlarmResult>() {

    data class Params(
        val emergencyServiceType: ServiceType,
        val userId: String? = null,
        val userState: FamilyMemberState? = null,
        val location: com.lansalor.domain.entities.location.Location? = null,
    )

    override suspend fun run(params: Params): CreateAlarmResult {
        val error = validateForErrors(params)
        if (error != null) {
            return CreateAlarmResult(
                alarmEntity = null,
                alarmCreationError = error,
            )
        }

        /**
         * UNKNOWN becomes an empty service list, so a specific type yields a one-item list while
         * UNKNOWN sends no service type.
         */
        val serviceType = if (params.emergencyServiceType == ServiceType.UNKNOWN) {
            emptyList()
        } else {
            listOf(params.emergencyServiceType)
        }

        /**
         * Coordinates come only from params.location, so latitude and longitude are null when the
         * caller gave no location, even if validation found one.
         */
        val alarmId = createAlarmUseCase(
            CreateAlarmUseCase.Params(
                serviceTypes = serviceType,
                triggeredByType = AlarmTriggeredType.PERSON,
                alarmForUserID = params.userId,
                latitude = params.location?.latitude,
                longitude = params.location?.longitude,
            ),
            true,
        )

        /**
         * A null or empty id counts as failure; otherwise the alarm is read back through
         * getActiveAlarmUseCase, which may itself return null.
         */
        return if (alarmId.isNullOrEmpty()) {
            CreateAlarmResult(
                alarmEntity = null,
                alarmCreationError = AlarmCreationError.AlarmNotCreated(),
            )
        } else {
            CreateAlarmResult(
                alarmEntity = getActiveAlarmUseCase(
                    true,
                ),
                alarmCreationError = null,
            )
        }
    }

    private suspend fun validateForErrors(params: Params): AlarmCreationError? {
        // The offline check runs first, so an offline member gets AlarmForOfflineMember before any
        // location lookup.
        if (params.userState == OFFLINE) {
            return AlarmForOfflineMember
        }

        val locationCoordinates = getLocationForAlarm(params)
            ?: return AlarmNotCreatedUnknownLocation

        val isInUS = geocodeProvider.isLocationInUS(
            latitude = locationCoordinates.first,
            longitude = locationCoordinates.second,
        )

        // Outside the US the error depends on the caller: no supplied location yields
        // AlarmOutsideUSCannotSend, a supplied one AlarmOutsideUSNotAllowed.
        val error = if (isInUS) {
            null
        } else if (params.location == null) {
            AlarmOutsideUSCannotSend
        } else {
            AlarmOutsideUSNotAllowed
        }

        return error
    }

    /**
     * Returns a pair of latitude and longitude. A caller-supplied location wins, a known service
     * type falls back to the last known location and UNKNOWN falls back to the current location,
     * and either lookup may give null.
     */
    private suspend fun getLocationForAlarm(params: Params): Pair<Double, Double>? {
        return if (params.location != null) {
            Pair(params.location.latitude, params.location.longitude)
        } else if (params.emergencyServiceType != ServiceType.UNKNOWN) {
            getLastKnownLocationUseCase(true)?.let {
                Pair(it.latitude, it.longitude)
            }
        } else {
            getCurrentLocationUseCase(true)?.let {
                Pair(it.first, it.second)
            }
        }
    }
}
