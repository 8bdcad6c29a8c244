/*
 * Returns Finished with the name, whatever the previous state was.
 */
package com.lansalor.safe.dashboard

class MarkAlarmCancelled(private val name: String): (AlarmUiState) -> AlarmUiState {
    override fun invoke(state: AlarmUiState): AlarmUiState = AlarmUiState.Finished(name)
}
