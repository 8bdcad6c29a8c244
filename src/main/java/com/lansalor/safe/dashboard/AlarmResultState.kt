/*
 * A reducer that maps an alarm creation result to UI state: Created when the result holds an alarm
 * entity, otherwise Error.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.domain.usecases.alarms.CreateAlarmResult

class AlarmResultState(private val alarmResult: CreateAlarmResult, private val alarmTrigger: AlarmTrigger) : (AlarmUiState) -> AlarmUiState {
    override fun invoke(uiState: AlarmUiState): AlarmUiState {
        alarmResult.apply {
            // The trigger is written onto the result's own error object before it is wrapped. If
            // both entity and error are null, Error gets null.
            return alarmEntity?.let { AlarmUiState.Created(it, alarmTrigger) } ?: AlarmUiState.Error(
                alarmCreationError?.apply {
                    this.alarmTrigger = this@AlarmResultState.alarmTrigger
                }
            )
        }
    }
}
