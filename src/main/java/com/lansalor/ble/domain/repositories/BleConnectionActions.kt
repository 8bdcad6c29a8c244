package com.lansalor.ble.domain.repositories

import com.lansalor.ble.domain.entities.BLEDeviceState
import com.lansalor.ble.domain.entities.BleEvent
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Represents the properties and actions
 * available to manage BLE Connection states
 */
interface BleConnectionActions {
    // region public properties
    /**
     * Flow of [BleEvent] with the latest BLE Event
     */
    val bleEvents: SharedFlow<BleEvent>

    /**
     * [StateFlow] of [BLEDeviceState] representing the latest
     * device state
     */
    val stateChanges: StateFlow<BLEDeviceState>

    /**
     * Last known BLE device state
     */
    val lastState: BLEDeviceState
    // endregion
}
