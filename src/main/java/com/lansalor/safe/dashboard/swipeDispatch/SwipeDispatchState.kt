/*
 * Immutable snapshot of alarm-creation progress, result, error and subscription requirement; the
 * defaults describe nothing started.
 */
package com.lansalor.safe.dashboard.swipeDispatch

data class SwipeDispatchState(
    val isAlarmCreated: Boolean = false,
    val alarmId: String? = null,
    val alarmCreationError: String? = null,
    val alarmCreationInProgress: Boolean = false,
    val subscriptionPlanRequired: Boolean = false
)
