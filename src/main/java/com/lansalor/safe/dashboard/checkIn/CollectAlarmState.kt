/*
 * Mirrors the shared alarm state onto the check-in screen: while an alarm is being created a
 * progress spinner and overlay show and the send-help control is disabled; any other state hides
 * them and re-enables it.
 */
package com.lansalor.safe.dashboard.checkIn

import android.view.View

import com.lansalor.safe.dashboard.AlarmUiState

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CheckInFragment.collectAlarmState() {
    sharedViewModel.alarmUiState.collectLatest { alarmState ->
        if (alarmState == AlarmUiState.CreationInProgress) {
            binding.memberDetailsMotion.let {
                it.progressCircular.visibility = View.VISIBLE
                it.progressOverlay.visibility = View.VISIBLE
                it.checkInSendHelpContainer.isEnabled = false
            }
        } else {
            binding.memberDetailsMotion.let {
                it.progressCircular.visibility = View.GONE
                it.progressOverlay.visibility = View.GONE
                it.checkInSendHelpContainer.isEnabled = true
            }
        }
    }
}
