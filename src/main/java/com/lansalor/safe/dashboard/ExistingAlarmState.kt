/*
 * A reducer that replaces any current alarm state with Existing, which carries the active alarm
 * given at construction.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity

class ExistingAlarmState(private val activeAlarm: ActiveAlarmEntity) : (AlarmUiState) -> AlarmUiState {
    override fun invoke(currentState: AlarmUiState): AlarmUiState {
        return AlarmUiState.Existing(activeAlarm)
    }
}
