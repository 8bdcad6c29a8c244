package com.lansalor.safe.dashboard

/**
 * Same result as ActiveAlarmsEmptyState: a failed lookup shows Empty, not Error.
 */
object ActiveAlarmsErrorEmptyState : (AlarmUiState) -> AlarmUiState {
    override fun invoke(p1: AlarmUiState): AlarmUiState {
        return AlarmUiState.Empty
    }
}
