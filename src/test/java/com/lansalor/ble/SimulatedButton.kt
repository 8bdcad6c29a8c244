package com.lansalor.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import com.lansalor.ble.service.BLEConstants
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/**
 * The button as the app sees it over GATT, on Robolectric's Bluetooth shadows: its services and
 * characteristics, answers to the commands written to it, notifications, each delivered to the app's
 * callback a little later on the button's own thread, as over the air. In app loader mode (rebooted
 * for a firmware update) it offers only its command and firmware characteristics, and keeps the image
 * written to the latter.
 */
class SimulatedButton(private val device: BluetoothDevice, serialNumber: String, private val appLoader: Boolean = false) {
    /**
     * Written on the radio thread; readers synchronize on the list, as the tests do.
     */
    val commands = mutableListOf<ByteArray>()
    val firmware = ByteArrayOutputStream()
    /**
     * A single thread with equal delays keeps deliveries in the order they were scheduled, so a
     * long press arrives as 2, then 3.
     */
    private val radio = Executors.newSingleThreadScheduledExecutor()
    private val chars = mutableMapOf<UUID, BluetoothGattCharacteristic>()
    /**
     * 32 bytes, served as two 16-byte halves and used again in the claim signature.
     */
    private val snSignature = MessageDigest.getInstance("SHA-256").digest(serialNumber.toByteArray())
    private var claimPayload = ByteArray(0)
    private lateinit var gatt: BluetoothGatt
    private lateinit var app: BluetoothGattCallback

    init {
        // In the kind strings, 'r' means read, 'w' means write and 'n' means notify.
        val services = if (appLoader) mapOf(
            BLEConstants.BLE_SERVICE_CONTROL_UUID to listOf(BLEConstants.BLE_CHAR_COMMAND_UUID to "w"),
            BLEConstants.BLE_SERVICE_DEVICE_INFO_UUID to listOf(BLEConstants.BLE_CHAR_FW_UUID to "w"),
        ) else mapOf(
            BLEConstants.BLE_SERVICE_GENERIC_UUID to listOf(BLEConstants.BLE_CHAR_DEVICE_NAME_UUID to "r"),
            BLEConstants.BLE_SERVICE_DEVICE_INFO_UUID to listOf(
                BLEConstants.BLE_CHAR_FW_UUID to "r", BLEConstants.BLE_CHAR_SN_UUID to "r",
                BLEConstants.BLE_CHAR_MODEL_ID_UUID to "r", BLEConstants.BLE_CHAR_BIRTH_KEY_UUID to "r",
                BLEConstants.BLE_CHAR_SN_SIGN_P1_UUID to "r", BLEConstants.BLE_CHAR_SN_SIGN_P2_UUID to "r",
                BLEConstants.BLE_CHAR_RND_SIGN_P1_UUID to "n", BLEConstants.BLE_CHAR_RND_SIGN_P2_UUID to "n"),
            BLEConstants.BLE_SERVICE_STATE_UUID to listOf(BLEConstants.BLE_CHAR_BUTTON_UUID to "nw", BLEConstants.BLE_CHAR_BATTERY_UUID to "rn"),
            BLEConstants.BLE_SERVICE_CONTROL_UUID to listOf(BLEConstants.BLE_CHAR_COMMAND_UUID to "w", BLEConstants.BLE_CHAR_RESULT_UUID to "n"),
        )
        // Runs each time the app connects and builds the services again for that connection.
        shadowOf(device).setGattConnectionInterceptor { newGatt ->
            gatt = newGatt
            app = shadowOf(newGatt).gattCallback
            services.forEach { (serviceUuid, characteristics) ->
                val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
                characteristics.forEach { (uuid, kind) ->
                    val properties = (if ('r' in kind) PROPERTY_READ else 0) or (if ('w' in kind) PROPERTY_WRITE else 0) or
                        (if ('n' in kind) PROPERTY_NOTIFY else 0)
                    val characteristic = BluetoothGattCharacteristic(uuid, properties, PERMISSION_READ or PERMISSION_WRITE)
                    // Each notifying characteristic gets a descriptor for the app to write when it
                    // subscribes.
                    if ('n' in kind) characteristic.addDescriptor(BluetoothGattDescriptor(BLEConstants.BLE_DESCRIPTOR_UUID, PERMISSION_WRITE))
                    service.addCharacteristic(characteristic)
                    chars[uuid] = characteristic
                }
                shadowOf(newGatt).addDiscoverableService(service)
            }
            if (!appLoader) {
                chars.getValue(BLEConstants.BLE_CHAR_FW_UUID).value = byteArrayOf(0, 1, 0, 9)
                chars.getValue(BLEConstants.BLE_CHAR_BATTERY_UUID).value = byteArrayOf(0x64)
                chars.getValue(BLEConstants.BLE_CHAR_SN_UUID).value = serialNumber.toByteArray()
                chars.getValue(BLEConstants.BLE_CHAR_MODEL_ID_UUID).value = "BTN-1".toByteArray()
                chars.getValue(BLEConstants.BLE_CHAR_BIRTH_KEY_UUID).value = "BK-7".toByteArray()
                chars.getValue(BLEConstants.BLE_CHAR_SN_SIGN_P1_UUID).value = snSignature.copyOfRange(0, 16)
                chars.getValue(BLEConstants.BLE_CHAR_SN_SIGN_P2_UUID).value = snSignature.copyOfRange(16, 32)
            }
            shadowOf(newGatt).setGattCallback(Air())
            // If connect() was already called, the connection is accepted now; otherwise connect()
            // accepts it later.
            synchronized(this) { if (inRange) accept() }
        }
    }

    /**
     * Guarded by this, together with the check on gatt.
     */
    private var inRange = false

    /** What the button advertises, as a scan finds it: its device information service. */
    val advertisement = ScanResult(device, ScanRecord.parseFromBytes(byteArrayOf(3, 3, 0x0A, 0x18)), -50, 0)

    /** The button comes in range and accepts the app's connection, now or when the app connects. */
    fun connect() = synchronized(this) {
        inRange = true
        if (::gatt.isInitialized) accept()
    }

    private fun accept() {
        // The connection is reported 50 ms after it is accepted, on the radio thread.
        radio.schedule({ shadowOf(gatt).notifyConnection(device.address) }, 50, TimeUnit.MILLISECONDS)
    }

    /** The user holds the button down, then lets go. */
    fun longPress() {
        notify(BLEConstants.BLE_CHAR_BUTTON_UUID, byteArrayOf(2))
        notify(BLEConstants.BLE_CHAR_BUTTON_UUID, byteArrayOf(3))
    }

    private fun notify(uuid: UUID, value: ByteArray) {
        air { app.onCharacteristicChanged(gatt, chars.getValue(uuid), value) }
    }

    private fun air(delivery: () -> Unit) {
        // a failure on the button's side shows in the test output instead of vanishing with the task
        radio.schedule({ runCatching(delivery).onFailure { it.printStackTrace() } }, 10, TimeUnit.MILLISECONDS)
    }

    /** What the button does with a frame written to its command characteristic. */
    private fun execute(frame: ByteArray) {
        when (frame[0].toInt()) {
            // Everything after the command byte up to the first zero byte: [1,'K','e','y','s',0,0]
            // names it "Keys".
            0x01 -> chars.getValue(BLEConstants.BLE_CHAR_DEVICE_NAME_UUID).value =
                frame.copyOfRange(1, frame.size).takeWhile { it != 0.toByte() }.toByteArray()
            0x04 -> if (frame.drop(1).all { it == 0.toByte() }) {
                // the claim code is complete: the button signs it and notifies the signature in two halves
                val signature = MessageDigest.getInstance("SHA-256").digest(claimPayload + snSignature)
                notify(BLEConstants.BLE_CHAR_RND_SIGN_P1_UUID, signature.copyOfRange(0, 16))
                notify(BLEConstants.BLE_CHAR_RND_SIGN_P2_UUID, signature.copyOfRange(16, 32))
            } else {
                // Bytes from index 9 onward are appended, so a 20-byte frame adds 11 bytes.
                claimPayload += frame.copyOfRange(9, frame.size)
            }
        }
        notify(BLEConstants.BLE_CHAR_RESULT_UUID, byteArrayOf(0))
    }

    /** The button's side of the link: every answer reaches the app's callback later, on the radio thread. */
    private inner class Air : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            air { app.onConnectionStateChange(gatt, status, newState) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            air { app.onServicesDiscovered(gatt, status) }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            air { app.onCharacteristicRead(gatt, characteristic, value, status) }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            air { app.onDescriptorWrite(gatt, descriptor, status) }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // Copied now: the delivery runs 10 ms later, when the characteristic may already hold
            // the next write.
            val value = characteristic.value.clone()
            air {
                if (characteristic.uuid == BLEConstants.BLE_CHAR_FW_UUID) synchronized(firmware) { firmware.write(value) }
                if (characteristic.uuid == BLEConstants.BLE_CHAR_COMMAND_UUID) {
                    synchronized(commands) { commands += value }
                    // In app loader mode, commands are only recorded, never executed.
                    if (!appLoader) execute(value)
                }
                // Called after the bytes are recorded, so by the time the app sees the write
                // complete, firmware and commands already hold them.
                app.onCharacteristicWrite(gatt, characteristic, status)
            }
        }
    }
}
