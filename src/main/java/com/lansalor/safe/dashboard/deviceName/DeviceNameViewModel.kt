/*
 * Turns the shared BLE event stream into a one-off deviceReady signal for the device-name screen.
 * subscribeToEvents starts a coroutine that forwards each DeviceReady button event and keeps its
 * Job, so unsubscribeFromEvents can cancel it when the view is destroyed.
 */
package com.lansalor.safe.dashboard.deviceName

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.ble.data.BleStateRepo
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.repositories.BleConnectionActions
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.utils.runInCoroutine
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance

/**
 * Every parameter has a default, so a no-argument constructor exists for ViewModelProvider, while
 * tests can pass another BleConnectionActions.
 */
class DeviceNameViewModel(
    private val bleConnectionActions: BleConnectionActions = BleStateRepo.getInstance()
): BaseViewModel() {

    private var buttonEventsJob: Job? = null
    private val _deviceReady = SingleLiveEvent<Boolean>()
    val deviceReady: LiveData<Boolean> = _deviceReady

    fun subscribeToEvents() {
        observeBleEvents()
    }

    fun unsubscribeFromEvents() {
        buttonEventsJob?.cancel()
        buttonEventsJob = null
    }

    private fun observeBleEvents() {
        buttonEventsJob = viewModelScope.runInCoroutine {
            bleConnectionActions.bleEvents
                .filterIsInstance<BleEvent.ButtonEvent.DeviceReady>()
                .collectLatest {
                    // postValue can be called from whatever thread the coroutine runs on; the
                    // observer only cares that an emission arrives, not about the true value.
                    _deviceReady.postValue(true)
                }
        }
    }
}
