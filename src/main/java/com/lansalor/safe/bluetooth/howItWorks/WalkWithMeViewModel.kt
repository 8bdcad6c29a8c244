/*
 * Turns BLE button events into two LiveData signals for the screen, one for a long press and one
 * for its release. subscribeToEvents starts a coroutine in the view model scope that collects the
 * connection's event flow. unsubscribeFromEvents cancels that coroutine. The job field is the only
 * state the two share, and it is what lets a later unsubscribe stop the collector.
 */
package com.lansalor.safe.bluetooth.howItWorks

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

class WalkWithMeViewModel(
    private val bleConnectionActions: BleConnectionActions =
        BleStateRepo.getInstance()
) : BaseViewModel() {

    /**
     * Holds the running collector so it can be cancelled. It is null before the first subscribe
     * and after each unsubscribe.
     */
    private var buttonEventsJob: Job? = null

    private val _longPress = SingleLiveEvent<Boolean>()
    val longPress: LiveData<Boolean>
        get() = _longPress

    private val _longPressRelease = SingleLiveEvent<Boolean>()
    val longPressRelease: LiveData<Boolean>
        get() = _longPressRelease

    fun subscribeToEvents() {
        observeBleEvents()
    }

    fun unsubscribeFromEvents() {
        buttonEventsJob?.cancel()
        buttonEventsJob = null
    }

    private fun observeBleEvents() {
        this.buttonEventsJob = viewModelScope.runInCoroutine {
            bleConnectionActions.bleEvents
                .filterIsInstance<BleEvent.ButtonEvent>()
                .collectLatest {
                    // Other ButtonEvent kinds fall through and are dropped. postValue works from
                    // any thread, so whichever dispatcher runInCoroutine uses does not matter. The
                    // posted value is always true, so observers react to the emission, not to its
                    // content.
                    if (it == BleEvent.ButtonEvent.LongPress) {
                        _longPress.postValue(true)
                    } else if (it == BleEvent.ButtonEvent.LongPressRelease) {
                        _longPressRelease.postValue(true)
                    }
                }
        }
    }
}
