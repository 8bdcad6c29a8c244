package com.lansalor.ble.domain.repositories

import com.lansalor.ble.domain.entities.BleEvent
import kotlinx.coroutines.flow.SharedFlow

/**
 * Represents the properties and actions available
 * to manage BLE Events
 */
interface BleEventActions {
    /**
     * Flow of [BleEvent] with the latest BLE Event
     */
    val bleEvents: SharedFlow<BleEvent>

    /**
     * Dispatches a [BleEvent] to the specific
     * subscribers
     */
    suspend fun dispatchEvent(bleEvent: BleEvent)
}
