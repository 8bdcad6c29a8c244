/*
 * Relays battery updates and connection-state changes from the injected BLE connection actions
 * into two LiveData streams. subscribeToEvents starts one collector per source and keeps each Job.
 * unsubscribeFromEvents cancels both and clears the references, so the pair of calls brackets the
 * time in which updates reach observers.
 */
package com.lansalor.safe.dashboard.deviceManagement

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.ble.data.BleStateRepo
import com.lansalor.ble.domain.entities.BLEDeviceState
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.repositories.BleConnectionActions
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.utils.runInCoroutine
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance

class DeviceManagementViewModel(
    private val bleConnectionActions: BleConnectionActions = BleStateRepo.getInstance()
) : BaseViewModel() {

    private var buttonEventsJob: Job? = null
    private var stateUpdatesJob: Job? = null

    private val _connectionState = SingleLiveEvent<BLEDeviceState>()
    val connectionState: LiveData<BLEDeviceState> = _connectionState
    private val _batteryLevel = SingleLiveEvent<Int>()
    val batteryLevel: LiveData<Int> = _batteryLevel

    fun subscribeToEvents() {
        buttonEventsJob = viewModelScope.runInCoroutine {
            // Only BatteryUpdate button events pass the filter, and all other event types are
            // dropped. postValue lets the level be handed over from whatever thread the collecting
            // coroutine runs on.
            bleConnectionActions.bleEvents
                .filterIsInstance<BleEvent.ButtonEvent.BatteryUpdate>()
                .collectLatest { update ->
                    _batteryLevel.postValue(update.batteryLevel)
                }
        }
        stateUpdatesJob = viewModelScope.runInCoroutine {
            bleConnectionActions.stateChanges
                .collectLatest { state ->
                    _connectionState.postValue(state)
                }
        }
    }

    fun unsubscribeFromEvents() {
        // Cancelling stops the collector, and setting the field to null makes a repeated
        // unsubscribe a no-op.
        buttonEventsJob?.cancel()
        buttonEventsJob = null

        stateUpdatesJob?.cancel()
        stateUpdatesJob = null
    }
}
