/*
 * Immutable snapshot of the debug menu's location settings: a polling interval per activity,
 * distance and accuracy filters, and request priority.
 */
package com.lansalor.safe.debugMenu

data class DebugMenuUiState(
    val vehiclePollingInterval: Int,
    val bicyclePollingInterval: Int,
    val footPollingInterval: Int,
    val stillPollingInterval: Int,
    val walkingPollingInterval: Int,
    val runningPollingInterval: Int,
    val minUpdateDistance: Int,
    val accuracyValue: Int,
    val isAccuracyFilterEnabled: Boolean,
    val isDistanceFilterEnabled: Boolean,
    val priorityOfLocationRequest: Int
)
