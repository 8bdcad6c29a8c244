/*
 * Reports each characteristic write to the shared BleGattCallback as a status line holding the
 * characteristic UUID and raw GATT status. It also logs whether the acknowledgement succeeded, but
 * only for button-characteristic writes.
 */
package com.lansalor.ble.service

import android.bluetooth.BluetoothGatt
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.logger.ArloLog
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each characteristic-write event into a device status line.
 */
class CharacteristicWrittenCollector(private val callback: BleGattCallback) :
    FlowCollector<BleEvent.ButtonEvent.CharacteristicWritten> {
    override suspend fun emit(writeEvent: BleEvent.ButtonEvent.CharacteristicWritten) {
        callback.updateDeviceStatus(
            "Characteristic written: UUID: ${writeEvent.characteristic.uuid}; " +
                    "status: ${writeEvent.status}"
        )
        // Only writes to the button characteristic get the extra log line; writes to any other
        // UUID stop after the status line.
        if (writeEvent.characteristic.uuid == BLEConstants.BLE_CHAR_BUTTON_UUID) {
            // Success here means the status equals GATT_SUCCESS; any other status code is logged
            // as false.
            ArloLog.d(
                "ArloBluetooth",
                "Button acknowledgement sent success: ${writeEvent.status == BluetoothGatt.GATT_SUCCESS}"
            )
        }
    }

}
