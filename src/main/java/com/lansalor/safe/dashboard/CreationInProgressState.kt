/*
 * A reducer that ignores the current alarm state and returns CreationInProgress.
 */
package com.lansalor.safe.dashboard

object CreationInProgressState : (AlarmUiState) -> AlarmUiState {
    override fun invoke(currentState: AlarmUiState): AlarmUiState {
        return AlarmUiState.CreationInProgress
    }
}
