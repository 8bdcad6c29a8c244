/*
 * A single lazily created instance turns suspend dispatchEvent calls into emissions on one hot
 * SharedFlow of BLE events, which any number of collectors can subscribe to.
 */
package com.lansalor.ble.service

import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.repositories.BleEventActions
import com.lansalor.logger.ArloLog
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class BleButtonEventDispatcher private constructor() : BleEventActions {
    companion object {
        val instance: BleButtonEventDispatcher by lazy { BleButtonEventDispatcher() }
    }

    /**
     * With no replay or buffer, emit suspends until every current collector has taken the event,
     * and events sent while nobody is collecting are lost.
     */
    private val internalEventChannel: MutableSharedFlow<BleEvent> = MutableSharedFlow()
    override val bleEvents: SharedFlow<BleEvent> = internalEventChannel.asSharedFlow()

    override suspend fun dispatchEvent(bleEvent: BleEvent) {
        ArloLog.d("ArloBluetooth", "Emitting BLE event: $bleEvent")
        internalEventChannel.emit(bleEvent)
    }
}
