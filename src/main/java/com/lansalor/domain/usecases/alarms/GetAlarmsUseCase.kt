/*
 * Returns the user's alarms, optionally narrowed to a set of statuses.
 */
package com.lansalor.domain.usecases.alarms

import com.lansalor.domain.architecture.BaseUseCase

class GetAlarmsUseCase constructor(
    private val alarmActions: AlarmActions
) : BaseUseCase<GetAlarmsUseCase.Params, List<ActiveAlarmEntity>>() {

    /**
     * Null by default, meaning no status filter.
     */
    data class Params(
        val alarmStatusTypes: List<AlarmStatusType>? = null
    )

    companion object {
        const val ENDPOINT_ERROR_SUBSCRIPTION_NEEDED = "2050"
    }

    override suspend fun run(params: Params): List<ActiveAlarmEntity> {
        return alarmActions.getUserAlarms().run {
            // A null list returns every alarm unfiltered, while an empty list matches no status
            // and returns an empty list.
            params.alarmStatusTypes?.let { apl ->
                this.filter { alarm ->
                    apl.contains(alarm.alarmStatus)
                }
            } ?: this
        }
    }
}
