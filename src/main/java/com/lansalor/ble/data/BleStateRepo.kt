/*
 * Mirrors BLE device state changes from the shared button event dispatcher into a StateFlow that
 * callers can observe or read. On construction, a GlobalScope coroutine keeps only
 * BleDeviceStateChanged events, takes their state and pushes it into a MutableStateFlow that
 * starts at ADD_DEVICE.
 */
package com.lansalor.ble.data

import com.lansalor.ble.domain.entities.BLEDeviceState
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.repositories.BleConnectionActions
import com.lansalor.ble.service.BleButtonEventDispatcher
import com.lansalor.logger.ArloLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableStateFlow as StateFlowFactory

class BleStateRepo: BleConnectionActions {

    private var stateCollectionJob: Job? = null
    /**
     * Seeded with ADD_DEVICE, so lastState has a value before any event arrives.
     */
    internal val internalStateChanges = StateFlowFactory(BLEDeviceState.ADD_DEVICE)

    override val stateChanges: StateFlow<BLEDeviceState> = internalStateChanges.asStateFlow()
    override val bleEvents: SharedFlow<BleEvent> = BleButtonEventDispatcher.instance.bleEvents

    override val lastState: BLEDeviceState
        get() = internalStateChanges.value

    init {
        launchStateChangesCollectionJob()
    }

    private fun launchStateChangesCollectionJob() {
        // A second call while the collector is active does nothing.
        if (stateCollectionJob?.isActive == true) {
            return
        }

        stateCollectionJob?.cancel()
        collectStateChanges()
    }


    private fun collectStateChanges() {
        // Errors are logged, not rethrown, and collection then stops.
        val exceptionHandler =  CoroutineExceptionHandler { _, e ->
            ArloLog.e("ArloBluetooth", "BLE State changes collection job has encountered an error", e)
        }
        stateCollectionJob =  GlobalScope.launch(exceptionHandler) {
             BleButtonEventDispatcher.instance.bleEvents
                .filterIsInstance<BleEvent.ButtonEvent.BleDeviceStateChanged>()
                .map { it.bleDeviceState }
                .collectLatest { state ->
                    internalStateChanges.emit(state)
                }
        }
    }

    companion object {
        /**
         * Renames the property getter so it does not clash with the explicit getInstance below.
         */
        @get:JvmName("instanceValue")
        val instance by lazy { BleStateRepo() }

        @JvmStatic
        fun getInstance() = instance
    }
}
