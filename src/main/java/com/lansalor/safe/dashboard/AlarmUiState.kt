package com.lansalor.safe.dashboard

import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.alarms.AlarmCreationError
import com.lansalor.domain.usecases.alarms.AlarmTrigger

/**
 * Represents complex alarm  status for the dashboard
 */
sealed interface AlarmUiState {

    /**
     * There is no active alarm.
     */
    object Empty : AlarmUiState

    /**
     * There is an active alarm.
     *
     * @property alarm the active alarm
     */
    data class Existing(val alarm: ActiveAlarmEntity) : AlarmUiState

    /**
     * Alarm is in the process of creation.
     */
    object CreationInProgress : AlarmUiState

    /**
     * Alarm has been created.
     */
    data class Created(val alarm: ActiveAlarmEntity, val alarmTrigger: AlarmTrigger) : AlarmUiState

    /**
     * Represents error state
     *
     * @property creationError when alarm creation failed then this property contains the reason.
     */
    data class Error(val creationError: AlarmCreationError? = null) : AlarmUiState

    /**
     * Alarm has finished.
     * @property alarmPersonName name of the person the alarm belongs to
     */
    data class Finished(val alarmPersonName: String? = null) : AlarmUiState
}
