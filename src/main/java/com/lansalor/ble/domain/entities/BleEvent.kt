/*
 * Defines the closed set of events exchanged in the Bluetooth flow, in three families: backend
 * verification and device-update requests, button and connection state changes, and user
 * notification requests. Each family is a sealed interface nested under BleEvent, so a `when` can
 * match either a whole family or single events exhaustively. Events that carry no data are
 * singleton objects, and the rest are data classes that carry their payload.
 */
package com.lansalor.ble.domain.entities

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile

/**
 * Sealed interface representing bluetooth events
 */
sealed interface BleEvent {

    /**
     * bluetooth events for device verification and updates through the backend
     */
    sealed interface BleApiEvent : BleEvent {
        /**
         * Holds the serial-number signature as a string to be checked by the backend.
         */
        data class VerifyClaimWithBackend(val snSignature: String) : BleApiEvent
        data class VerifyRandomSignatureWithBackend(val rndSignature: String) : BleApiEvent
        /**
         * Holds the same kind of signature as raw bytes, destined for the device rather than the
         * backend.
         */
        data class VerifyRandomSignatureWithDevice(val rndSignature: ByteArray) : BleApiEvent
        /**
         * Both fields default to null, so a caller can supply only the name, only the battery
         * level, or both.
         */
        data class UpdateDevice(val deviceName: String? = null, val batteryLevel: Int? = null) : BleApiEvent

        object RemoveDevice : BleApiEvent
    }

    sealed interface ButtonEvent : BleEvent {

        data class ConnectionStateChanged(val connectionState: Int, val status: Int) : ButtonEvent {
            /**
             * Both flags are computed once, at construction. A connected state paired with any
             * status other than GATT_SUCCESS gives false for both isConnected and isDisconnected.
             */
            val isConnected = connectionState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS
            /**
             * Connecting and disconnecting states match neither flag, so both stay false.
             */
            val isDisconnected = connectionState == BluetoothProfile.STATE_DISCONNECTED && status == BluetoothGatt.GATT_SUCCESS
        }

        object ServicesDiscovered : ButtonEvent
        object DeviceReady : ButtonEvent
        object DeviceVerified : ButtonEvent
        object DeviceRemoved : ButtonEvent
        object DeviceFactoryReset : ButtonEvent
        data class DeviceStatusUpdated(val status: String) : ButtonEvent
        object EnterOTAMode : ButtonEvent
        data class BatteryUpdate(val batteryLevel: Int) : ButtonEvent
        data class DeviceError(val error: BleDeviceError) : ButtonEvent
        object EmptyServiceError : ButtonEvent
        object OutsideServiceArea : ButtonEvent
        object ManualResetRequired : ButtonEvent
        object ButtonAlarmCreated : ButtonEvent
        object LongPress : ButtonEvent
        object LongPressRelease : ButtonEvent
        /**
         * Carries the raw GATT write status together with the characteristic that was written.
         */
        data class CharacteristicWritten(val characteristic: BluetoothGattCharacteristic, val status: Int) : ButtonEvent
        data class BleDeviceStateChanged(val bleDeviceState: BLEDeviceState) : ButtonEvent
    }

    sealed interface BleNotificationEvent : BleEvent {
        object SendAlarmCreatedNotification : BleNotificationEvent
        object SendDisconnectedNotification : BleNotificationEvent
        object CancelDisconnectedNotification : BleNotificationEvent
    }
}
