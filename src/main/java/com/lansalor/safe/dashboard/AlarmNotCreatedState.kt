/*
 * A reducer that replaces any current alarm state with an Error that wraps the not-created
 * creation error given at construction.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.usecases.alarms.AlarmCreationError

class AlarmNotCreatedState(val alarmCreationError: AlarmCreationError.AlarmNotCreated) : (AlarmUiState) -> AlarmUiState {
    override fun invoke(currentState: AlarmUiState): AlarmUiState {
        return AlarmUiState.Error(alarmCreationError)
    }
}
