/*
 * Mirrors a set of debug settings between DebugPreferenceManager and one LiveData of
 * DebugMenuUiState for the debug menu screen. The state is filled once from the stored preferences
 * when the view model is created. After that, each change handler writes the new value to the
 * preference manager and then copies it into the current state, so the stored values and what
 * observers see stay in step. Each handler changes one field and leaves the rest as it was.
 */
package com.lansalor.safe.debugMenu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lansalor.data.datasources.local.DebugPreferenceManager

class DebugMenuViewModel(private val preferenceManager: DebugPreferenceManager) : ViewModel() {

    /**
     * The only writable copy of the state, while observers get the read-only uiState, so every
     * change goes through the handlers below.
     */
    private val _uiState = MutableLiveData<DebugMenuUiState>()
    val uiState: LiveData<DebugMenuUiState> = _uiState

    /**
     * Seeding here makes uiState non-null before any handler runs, which the ?.copy calls rely on;
     * if it were null, a handler would still save the preference but the state would stay null.
     */
    init {
        _uiState.value = DebugMenuUiState(
            vehiclePollingInterval = preferenceManager.vehiclePollingInterval,
            bicyclePollingInterval = preferenceManager.bicyclePollingInterval,
            footPollingInterval = preferenceManager.footPollingInterval,
            stillPollingInterval = preferenceManager.stillPollingInterval,
            walkingPollingInterval = preferenceManager.walkingPollingInterval,
            runningPollingInterval = preferenceManager.runningPollingInterval,
            minUpdateDistance = preferenceManager.minUpdateDistanceMeters,
            accuracyValue = preferenceManager.accuracyValue,
            isAccuracyFilterEnabled = preferenceManager.isAccuracyFilterEnabled,
            isDistanceFilterEnabled = preferenceManager.isDistanceFilterEnabled,
            priorityOfLocationRequest = preferenceManager.priorityOfLocationRequest
        )
    }

    /**
     * Saves first, then publishes: progress 15 stores 15 and emits a copy whose
     * vehiclePollingInterval is 15 with every other field unchanged. Setting LiveData.value is
     * only allowed on the main thread, so callers must invoke these handlers there.
     */
    fun onVehicleProgressChanged(progress: Int) {
        preferenceManager.saveVehiclePollingInterval(progress)
        _uiState.value = _uiState.value?.copy(vehiclePollingInterval = progress)
    }

    fun onBicycleProgressChanged(progress: Int) {
        preferenceManager.saveBicyclePollingInterval(progress)
        _uiState.value = _uiState.value?.copy(bicyclePollingInterval = progress)
    }

    fun onFootProgressChanged(progress: Int) {
        preferenceManager.saveFootPollingInterval(progress)
        _uiState.value = _uiState.value?.copy(footPollingInterval = progress)
    }

    fun onStillProgressChanged(progress: Int) {
        preferenceManager.saveStillPollingInterval(progress)
        _uiState.value = _uiState.value?.copy(stillPollingInterval = progress)
    }

    fun onWalkingProgressChanged(progress: Int) {
        preferenceManager.saveWalkingPollingInterval(progress)
        _uiState.value = _uiState.value?.copy(walkingPollingInterval = progress)
    }

    fun onRunningProgressChanged(progress: Int) {
        preferenceManager.saveRunningPollingInterval(progress)
        _uiState.value = _uiState.value?.copy(runningPollingInterval = progress)
    }

    fun onDisplacementProgressChanged(progress: Int) {
        preferenceManager.saveMinUpdateDistanceMeters(progress)
        _uiState.value = _uiState.value?.copy(minUpdateDistance = progress)
    }

    /**
     * The priority is stored as the raw Int passed in, with no range check here, so the caller
     * decides which values are valid.
     */
    fun onPriorityChanged(priority: Int) {
        preferenceManager.savePriorityOfLocationRequest(priority)
        _uiState.value = _uiState.value?.copy(priorityOfLocationRequest = priority)
    }

    fun onAccuracyProgressChanged(progress: Int) {
        preferenceManager.saveAccuracyValue(progress)
        _uiState.value = _uiState.value?.copy(accuracyValue = progress)
    }

    /**
     * The filter toggles use the same save-then-copy order as the slider handlers.
     */
    fun onAccuracyFilterCheckedState(isChecked: Boolean) {
        preferenceManager.saveIsAccuracyFilterEnabled(isChecked)
        _uiState.value = _uiState.value?.copy(isAccuracyFilterEnabled = isChecked)
    }

    fun onDistanceFilterCheckedState(isChecked: Boolean) {
        preferenceManager.saveIsDistanceFilterEnabled(isChecked)
        _uiState.value = _uiState.value?.copy(isDistanceFilterEnabled = isChecked)
    }
}
