/*
 * Bluetooth helpers that check background access and adapter state before touching the adapter.
 * fetchConnectedDevices asks for an A2DP and a headset proxy and gets results asynchronously
 * through BluetoothProfileConnectionListener, while the paired-device and enabled checks answer
 * synchronously.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.internal.BluetoothProfile as BluetoothProfileType
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import com.gallevo.sdk.internal.GallevoLogger.debugTagged

object BluetoothUtil {

    /**
     * One proxy request per entry, so onComplete can run once per profile, each time with only
     * that profile's devices.
     */
    private val supportedProfiles = listOf(
            BluetoothProfileType.A2DP,
            BluetoothProfileType.HEADSET
    )

    @JvmStatic
    fun fetchConnectedDevices(context: Context, onComplete: (List<BluetoothDevice>) -> Unit) {
        // Returns without ever calling onComplete.
        if (!AndroidApiHelper.isBackgroundAccessAllowed(context)) {
            return
        }

        supportedProfiles.forEach { bluetoothProfileType ->
            val bluetoothAdapter: BluetoothAdapter? = getBluetoothManager(context).adapter

            val tag = "BluetoothUtil"
            val method = "getConnectedDeviceList"

            // With no adapter every profile is skipped and onComplete is never called.
            if (bluetoothAdapter == null) {
                debugTagged(tag, method, "Bluetooth is not supported on this device")
                return@forEach
            }

            debugTagged(tag, method, "Bluetooth enabled: ${bluetoothAdapter.isEnabled}")
            debugTagged(tag, method, "Fetching list of connected bluetooth devices")

            // The listener closes the proxy after reading it.
            bluetoothAdapter.getProfileProxy(context,
                BluetoothProfileConnectionListener(context, onComplete), bluetoothProfileType.value)
        }
    }

    /**
     * Get the list of [BluetoothDevice] paired with this device.
     */
    @JvmStatic
    fun getBluetoothPairedDevices(context: Context): List<BluetoothDevice>? {
        // Null covers disabled Bluetooth, denied background access and a SecurityException alike;
        // an empty list means enabled with no bonded devices.
        if (!isBluetoothEnabled(context)) return null

        val bluetoothAdapter: BluetoothAdapter? = getBluetoothManager(context).adapter
        val pairedDevices: Set<BluetoothDevice>?

        return try {
            pairedDevices = bluetoothAdapter?.bondedDevices
            pairedDevices?.toList()
        } catch (e: SecurityException) {
            debugTagged(
                    "BluetoothUtil",
                    "getBluetoothPairedDevices",
                    "Get paired bluetooth devices error: ${e.message}"
            )
            null
        }
    }

    @JvmStatic
    fun isBluetoothEnabled(context: Context): Boolean {
        if (!AndroidApiHelper.isBackgroundAccessAllowed(context)) {
            return false
        }

        val bluetoothAdapter = getBluetoothManager(context).adapter
        // A missing adapter counts as disabled.
        return bluetoothAdapter?.isEnabled ?: false
    }

    @JvmStatic
    fun getBluetoothManager(context: Context): BluetoothManager {
        // Every helper here reaches the adapter through this cast.
        return context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }
}
