/*
 * A reducer that ignores the current alarm UI state and always returns Empty.
 */
package com.lansalor.safe.dashboard

object ActiveAlarmsEmptyState : (AlarmUiState) -> AlarmUiState {
    override fun invoke(currentState: AlarmUiState): AlarmUiState {
        return AlarmUiState.Empty
    }
}
