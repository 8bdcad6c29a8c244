/*
 * A reducer that discards the current alarm state and returns Empty, the same result as
 * ActiveAlarmsEmptyState.
 */
package com.lansalor.safe.dashboard

object ActiveAlarmsErrorEmptyState : (AlarmUiState) -> AlarmUiState {
    override fun invoke(currentState: AlarmUiState): AlarmUiState {
        return AlarmUiState.Empty
    }
}
