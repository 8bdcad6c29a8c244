/*
 * Fetches one alarm by id and writes widget data that marks whether that alarm is still running,
 * then returns the alarm unchanged, or null if none is found.
 */
package com.lansalor.domain.usecases.alarms

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.domain.usecases.widgets.WidgetData

class GetAlarmByIdUseCase(
    private val alarmActions: AlarmActions,
    private val writeWidgetDataUseCase: WriteWidgetDataUseCase
) : BaseUseCase<GetAlarmByIdUseCase.Params, ActiveAlarmEntity?>() {

    data class Params(
        val alarmId: String,
    )

    override suspend fun run(params: Params): ActiveAlarmEntity? {
        val activeAlarm = alarmActions.getActiveAlarm(params.alarmId)
        /**
         * For a missing alarm the status is null, which is not in the list, so this is true; the
         * null check below still keeps alarmStarted false.
         */
        val isAlarmActive = activeAlarm?.alarmStatus !in listOf(AlarmStatusType.CANCELED, AlarmStatusType.CLOSE)
        val widgetData = WidgetData(
            alarmStarted = activeAlarm != null && isAlarmActive
        )
        /**
         * The await makes run suspend until the widget write finishes before it returns.
         */
        writeWidgetDataUseCase.async(widgetData).await()
        return activeAlarm
    }

}
