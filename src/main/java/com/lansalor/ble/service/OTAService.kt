package com.lansalor.ble.service

import android.app.Service
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.lansalor.ble.domain.entities.OTACommand
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_COMMAND_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_FW_UUID
import com.lansalor.ble.service.BLEConstants.BLE_SERVICE_CONTROL_UUID
import com.lansalor.ble.service.BLEConstants.BLE_SERVICE_DEVICE_INFO_UUID
import com.lansalor.ble.service.commands.BLECommandManager
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.logger.ArloLog
import java.io.File

/**
 * Firmware update: connects to the button in app loader mode (the stored app loader address) and
 * writes the firmware image that BleDeviceAPIRepo downloaded (the stored firmware file location)
 * over the FW characteristic, chunk by chunk, between a start and an end transfer command on the
 * command characteristic. Each write waits for the previous one to be acknowledged. Connection
 * state, progress and completion go to the listeners of [otaManager].
 */
class OTAService : Service() {
    companion object {
        /**
         * Shared by the whole process, so listeners outlive any single service instance.
         */
        val otaManager = OTAManager()

        // An ATT write carries the default MTU of 23 bytes less its 3-byte header
        private const val CHUNK_SIZE = 20
    }

    private var bluetoothGatt: BluetoothGatt? = null
    private var image = ByteArray(0)
    private var offset = 0
    private var transferEnded = false
    private var commandCharacteristic: BluetoothGattCharacteristic? = null
    private var firmwareCharacteristic: BluetoothGattCharacteristic? = null

    inner class OTABinder : Binder() {
        fun getService(): OTAService = this@OTAService
    }

    private val binder = OTABinder()

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            ArloLog.d("ArloBluetooth", "OTA connection state changed: $newState. Status = $status")
            otaManager.notifyConnectionStateChanged(newState)
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices()
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            commandCharacteristic =
                gatt.getService(BLE_SERVICE_CONTROL_UUID)?.getCharacteristic(BLE_CHAR_COMMAND_UUID)
            firmwareCharacteristic =
                gatt.getService(BLE_SERVICE_DEVICE_INFO_UUID)?.getCharacteristic(BLE_CHAR_FW_UUID)
            // The whole image is read into memory here. Offset and transferEnded are reset so a
            // reconnect restarts from the first byte.
            image = File(PreferencesRepo.instance.firmwareFileLocation).readBytes()
            offset = 0
            transferEnded = false
            ArloLog.d("ArloBluetooth", "OTA start transfer: ${image.size} bytes")
            // If the control service or characteristic is absent, writeCommand writes nothing, and
            // no acknowledgement ever drives the transfer.
            writeCommand(gatt, OTACommand.StartTransferCommand)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            when (characteristic.uuid) {
                // The start command is acknowledged: the image follows; the end command: done.
                BLE_CHAR_COMMAND_UUID -> if (transferEnded) {
                    ArloLog.d("ArloBluetooth", "OTA end transfer acknowledged")
                    gatt.disconnect()
                    gatt.close()
                    // Cleared so that onDestroy, reached through stopSelf, does not close the link
                    // a second time.
                    bluetoothGatt = null
                    otaManager.notifyUpdateCompleted()
                    stopSelf()
                } else {
                    writeNextChunk(gatt)
                }
                BLE_CHAR_FW_UUID -> {
                    // Offset already counts the acknowledged chunk. A 45-byte image reports 44, 88
                    // and then 100.
                    otaManager.notifyFirmwareProgressUpdate(offset * 100 / image.size)
                    if (offset < image.size) {
                        writeNextChunk(gatt)
                    } else {
                        // Set before the write because the acknowledgement may arrive before
                        // writeCommand returns.
                        transferEnded = true
                        writeCommand(gatt, OTACommand.EndTransferCommand)
                    }
                }
            }
        }
    }

    private fun writeCommand(gatt: BluetoothGatt, command: OTACommand) {
        commandCharacteristic?.let {
            gatt.writeChar(it, BLECommandManager.mapOTACommandRequestToRawType(command))
        }
    }

    private fun writeNextChunk(gatt: BluetoothGatt) {
        val end = minOf(offset + CHUNK_SIZE, image.size)
        val chunk = image.copyOfRange(offset, end)
        // Offset advances before the write, so the next acknowledgement reports progress including
        // this chunk. The last chunk may be shorter than CHUNK_SIZE.
        offset = end
        firmwareCharacteristic?.let { gatt.writeChar(it, chunk) }
    }

    /**
     * (Re)connects to the app loader device; a link already open is closed first.
     */
    fun executeBluetoothLinking() {
        // Closing the old client first leaves only one GATT connection delivering callbacks to
        // gattCallback.
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        val device = BLEDeviceManager(this).getBluetoothDevice(PreferencesRepo.instance.appLoaderAddress)
        ArloLog.d("ArloBluetooth", "OTA connecting to app loader device, found = ${device != null}")
        // autoConnect false makes a direct connection attempt. If the address is not found,
        // bluetoothGatt stays null and nothing is written.
        bluetoothGatt = device?.connectGatt(applicationContext, false, gattCallback)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        executeBluetoothLinking()
        // The system will not recreate the service after killing it, so an interrupted update is
        // not resumed automatically.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        super.onDestroy()
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        bluetoothGatt = null
    }
}
