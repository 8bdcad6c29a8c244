/*
 * Turns long-press-release button events from the BLE event stream into a true value on
 * longPressRelease. subscribeToEvents starts the collection and keeps its Job, and
 * unsubscribeFromEvents cancels that Job, so the two are called as a pair.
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

class OneTapViewModel(private val bleConnectionActions: BleConnectionActions = BleStateRepo.getInstance()) : BaseViewModel() {

    /**
     * Holds the running collection so that unsubscribeFromEvents can cancel it; it is null while
     * not subscribed.
     */
    private var buttonEventsJob: Job? = null

    private val _longPressRelease = SingleLiveEvent<Boolean>()
    val longPressRelease: LiveData<Boolean> = _longPressRelease

    fun subscribeToEvents() {
        buttonEventsJob = viewModelScope.runInCoroutine {
            // Only LongPressRelease events get through, and each posts true; postValue is used
            // because the collection may run off the main thread.
            bleConnectionActions.bleEvents
                .filterIsInstance<BleEvent.ButtonEvent.LongPressRelease>()
                .collectLatest { _longPressRelease.postValue(true) }
        }
    }

    fun unsubscribeFromEvents() {
        buttonEventsJob?.cancel()
        buttonEventsJob = null
    }
}
