/*
 * Turns button events from the BLE connection into one-shot LiveData signals for a reset-device
 * screen. subscribeToEvents starts a coroutine that collects only ButtonEvent values from
 * bleEvents. It posts true for device removal or a required manual reset, and ResetFailed when a
 * device error carries BackendRemoveFailed. unsubscribeFromEvents cancels that coroutine, so
 * signals are posted only between the two calls.
 */
package com.lansalor.safe.dashboard.reset_device

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.ble.data.BleStateRepo
import com.lansalor.ble.domain.entities.BleDeviceError
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.repositories.BleConnectionActions
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.utils.runInCoroutine
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance

class ResetDeviceViewModel(
    private val bleConnectionActions: BleConnectionActions
    = BleStateRepo.getInstance(),
) : BaseViewModel() {
    /**
     * Holds the collecting coroutine so that unsubscribeFromEvents can cancel it; it stays null
     * until subscribeToEvents runs.
     */
    private var buttonEventsJob: Job? = null
    private val _deviceRemoved = SingleLiveEvent<Boolean>()
    val deviceRemoved: LiveData<Boolean>
        get() = _deviceRemoved
    private val _manualResetRequired = SingleLiveEvent<Boolean>()
    val manualResetRequired: LiveData<Boolean>
        get() = _manualResetRequired
    private val _deviceError = SingleLiveEvent<ResetDeviceError>()
    val deviceError: LiveData<ResetDeviceError>
        get() = _deviceError

    fun subscribeToEvents() {
        // The values are set with postValue rather than setValue, which lets them be posted from
        // the collecting coroutine.
        buttonEventsJob = viewModelScope.runInCoroutine {
            bleConnectionActions.bleEvents
                .filterIsInstance<BleEvent.ButtonEvent>()
                .collectLatest { event ->
                    when {
                        event == BleEvent.ButtonEvent.DeviceRemoved -> _deviceRemoved.postValue(
                            true
                        )

                        event == BleEvent.ButtonEvent.ManualResetRequired -> _manualResetRequired.postValue(
                            true
                        )

                        // Both checks must pass: a DeviceError carrying any other error, or any
                        // unmatched button event, posts nothing.
                        event is BleEvent.ButtonEvent.DeviceError &&
                                event.error is BleDeviceError.BackendRemoveFailed -> _deviceError.postValue(
                            ResetDeviceError.ResetFailed
                        )
                    }
                }
        }
    }

    fun unsubscribeFromEvents() {
        // The safe call makes this a no-op before any subscription, and resetting to null leaves
        // no stale job behind.
        buttonEventsJob?.cancel()
        buttonEventsJob = null
    }
}
