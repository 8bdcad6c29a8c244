/*
 * Reacts to alarm UI states for MainActivity by starting the alarm location worker, showing the
 * get-help popup through ManagedViewDisplayCoordinator, or passing error and finish states back to
 * the activity. Created and Existing both start the worker, but only Created decides whether the
 * popup appears. States not matched below are ignored.
 */
package com.lansalor.safe

import com.lansalor.domain.usecases.alarms.ServiceType
import com.lansalor.safe.dashboard.AlarmUiState
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.newLocationTracking.worker.AlarmLocationForegroundWorker

internal class AlarmUiStateHandler(private val activity: MainActivity) {
    suspend fun handle(state: AlarmUiState) {
        when (state) {
            is AlarmUiState.Created -> {
                AlarmLocationForegroundWorker.start(activity)
                // Only alarms sharing one of these three service types pop the current screen
                // before showing help.
                val serviceTypes = listOf(ServiceType.FIRE, ServiceType.MEDICAL, ServiceType.POLICE)
                val alarm = state.alarm
                // Example: an alarm with MEDICAL shares a type, so the back stack pops and the
                // popup shows. An alarm with none of them, raised by its own user, shows nothing.
                if(alarm.serviceTypes.intersect(serviceTypes).isNotEmpty()){
                    activity.navController.popBackStack()
                    ManagedViewDisplayCoordinator.send(
                        ManagedEvent.ShowUiEvent(
                            ViewTypeData.AlarmGetHelpData(
                                activeAlarm = alarm,
                            )
                        )
                    )

                }else if(alarm.triggeredById != alarm.userId){
                    // An alarm for this user raised by someone else shows the popup without
                    // popping the back stack.
                    ManagedViewDisplayCoordinator.send(
                        ManagedEvent.ShowUiEvent(
                            ViewTypeData.AlarmGetHelpData(
                                activeAlarm = alarm,
                            )
                        )
                    )
                }
            }
            is AlarmUiState.Existing -> {
                AlarmLocationForegroundWorker.start(activity)
                ManagedViewDisplayCoordinator.send(
                    ManagedEvent.ShowUiEvent(
                        ViewTypeData.AlarmGetHelpData(
                            activeAlarm = state.alarm,
                        )
                    )
                )
            }
            is AlarmUiState.Error -> {
                activity.processAlarmErrorState(state)
            }
            is AlarmUiState.Finished -> {
                activity.showAlarmCancelledSheet(state.alarmPersonName)
            }
            else -> Unit
        }

    }
}
