/*
 * Reads the devices in the connected state from a Bluetooth profile proxy, posts an update of the
 * stored device list with the timestamp given at construction, and closes the proxy in every case.
 */
package com.gallevo.sdk.internal

import android.bluetooth.BluetoothProfile
import android.content.Context
import com.gallevo.sdk.internal.GallevoLogger.debugTagged

class BluetoothProfileMatchListener(
        private val context: Context,
        private val timestamp: Long): BluetoothProfile.ServiceListener {

    /**
     * Passed to getDevicesMatchingConnectionStates, so devices that are connecting or
     * disconnecting are left out.
     */
    private val connectionStates = intArrayOf(BluetoothProfile.STATE_CONNECTED)

    /**
     * Logs the devices of the profile that are in the [BluetoothProfile.STATE_CONNECTED] state,
     * passes them on and closes the proxy.
     */
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        val tag = "BluetoothProfileListener"
        val method = "onServiceConnected"

        debugTagged(tag, method, "Connected for bluetooth profile: $profile")

        try {
            val connected = proxy.getDevicesMatchingConnectionStates(connectionStates)
            connected.forEach {
                debugTagged(tag, method, "%s: %s", it.name, it.address)
            }
            // The posted block captures the list already read, so it does not need the proxy that
            // finally closes.
            ZdHandlers.postWithContext(context) {
                BluetoothDevices
                        .updateDevices(connected, context, timestamp)
            }
        } catch (e: SecurityException) {
            // On SecurityException no update is posted by this listener.
            debugTagged(tag, method,
                    "Could not get connected devices due to the following error: ${e.message}")
        } finally {
            // Close the proxy
            BluetoothUtil.getBluetoothManager(context).adapter?.closeProfileProxy(profile, proxy)
        }
    }

    override fun onServiceDisconnected(profile: Int) {
        // Nothing to do.
    }
}
