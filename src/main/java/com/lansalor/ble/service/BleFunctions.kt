/*
 * Top-level helpers connect callers to the BLE singletons and smooth over differences in the GATT
 * write API. Status updates are logged and then sent as DeviceStatusUpdated events. Commands and
 * events are handed to their dispatchers inside runInCoroutine on the given scope, and each
 * CoroutineAware overload only supplies its own coroutineScope.
 */
package com.lansalor.ble.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.service.commands.BleCommandDispatcher
import com.lansalor.domain.utils.CoroutineAware
import com.lansalor.domain.utils.runInCoroutine
import com.lansalor.logger.ArloLog
import kotlinx.coroutines.CoroutineScope

fun updateDeviceStatus(coroutineScope: CoroutineScope, status: String) {
    ArloLog.d("ArloBluetooth", status)
    sendBleEvent(coroutineScope, BleEvent.ButtonEvent.DeviceStatusUpdated(status))
}
fun CoroutineAware.updateDeviceStatus(status: String) = updateDeviceStatus(this.coroutineScope, status)

fun sendBleCommand(coroutineScope: CoroutineScope, command: Command) {
    coroutineScope.runInCoroutine {
        BleCommandDispatcher.instance.dispatchCommand(command)
    }
}
fun CoroutineAware.sendBleCommand(command: Command) = sendBleCommand(this.coroutineScope, command)


fun sendBleEvent(coroutineScope: CoroutineScope, bleEvent: BleEvent) {
    coroutineScope.runInCoroutine {
        BleButtonEventDispatcher.instance.dispatchEvent(bleEvent)
    }
}
fun CoroutineAware.sendBleEvent(bleEvent: BleEvent) = sendBleEvent(this.coroutineScope, bleEvent)

@Suppress("DEPRECATION") // Older API levels use the legacy write calls
fun BluetoothGatt.writeChar(characteristic: BluetoothGattCharacteristic, bytes: ByteArray) {
    // From API 33 (TIRAMISU) the bytes go straight to the write call with WRITE_TYPE_DEFAULT;
    // earlier levels first store them in the characteristic's value, which changes that shared
    // characteristic object.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        writeCharacteristic(characteristic, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
    } else {
        characteristic.value = bytes
        writeCharacteristic(characteristic)
    }
}

@Suppress("DEPRECATION") // Older API levels use the legacy write calls
fun BluetoothGatt.writeDesc(descriptor: BluetoothGattDescriptor, bytes: ByteArray) {
    // Same split as writeChar: API 33 and later pass the bytes directly, while older levels set
    // the descriptor's value before writing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        writeDescriptor(descriptor, bytes)
    } else {
        descriptor.value = bytes
        writeDescriptor(descriptor)
    }
}
