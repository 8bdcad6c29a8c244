/*
 * Receives a Bluetooth profile proxy, reads the devices currently connected on it, hands them to
 * the onComplete callback and then closes the proxy. BluetoothUtil builds one listener per
 * profile, so each callback call carries a single profile's devices.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.internal.BluetoothProfile as BluetoothProfileType
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.gallevo.sdk.internal.GallevoLogger.debugTagged

class BluetoothProfileConnectionListener(
    private val context: Context,
    private val onComplete: (List<BluetoothDevice>) -> Unit
): BluetoothProfile.ServiceListener {

    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        // fromValue may give null for an unlisted id, which the log then shows as null.
        val bluetoothProfile = BluetoothProfileType.fromValue(profile)

        val tag = "BluetoothProfileProxy"
        val method = "onServiceConnected"

        debugTagged(tag, method,"Connected for profile: ${bluetoothProfile?.name}")

        try {
            // If reading the devices throws SecurityException, onComplete is never called for this
            // profile.
            val connected = proxy.connectedDevices
            connected.forEach {
                debugTagged(tag, method,"%s: %s", it.name, it.address)
            }
            onComplete(connected)
        } catch (e: SecurityException) {
            debugTagged(tag, method,
                    "Could not get connected devices from profile proxy due to the following error: ${e.message}")
        } finally {
            // Close the proxy
            BluetoothUtil.getBluetoothManager(context).adapter?.closeProfileProxy(profile, proxy)
        }
    }

    /**
     * Only logged; no callback runs here.
     */
    override fun onServiceDisconnected(profile: Int) {
        val bluetoothProfile = BluetoothProfileType.fromValue(profile)

        debugTagged(
            "BluetoothProfileProxy",
            "onServiceDisconnected",
            "Disconnected for profile: ${bluetoothProfile?.name}"
        )
    }
}
