/*
 * Wraps the Android companion device service and Bluetooth adapter to find, pair-check and forget
 * BLE devices. discoverDevices starts a companion association request whose filter depends on
 * otaMode and races it against a 20-second timeout posted to a main-thread handler, so the caller
 * hears from whichever of found, failure or timeout comes first. getBluetoothDevice and
 * removeDevice only act on addresses already in the companion association list, so a device has to
 * be associated through that flow before it can be resolved or unbonded. removeDevice drops the
 * bond first and then clears the association.
 */
package com.lansalor.ble.service

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.companion.AssociationRequest
import android.companion.BluetoothLeDeviceFilter
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.logger.ArloLog
import java.util.regex.Pattern

class BLEDeviceManager (val context: Context) {
    /**
     * Looked up once at construction, and a null result from getSystemService makes this cast
     * throw.
     */
    private val companionDeviceManager: CompanionDeviceManager =
        context.getSystemService(Context.COMPANION_DEVICE_SERVICE) as CompanionDeviceManager
    private val bluetoothManager: BluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()

    companion object {
        private const val DISCOVERY_TIMEOUT_MS: Long = 20000
    }

    /**
     * The handler runs on the main looper and is used only for the discovery timeout, so the
     * timeout's onFailure runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Returns null for a null or empty address and for any address not in the association list;
     * only associated addresses are resolved through the adapter.
     */
    fun getBluetoothDevice(address: String?): BluetoothDevice? {
        if (address == null || address.isEmpty()) {
            return null
        }
        return if (companionDeviceManager.associations.contains(address)) {
            bluetoothManager.adapter.getRemoteDevice(address)
        } else {
            null
        }
    }

    fun isDevicePaired(address: String?): Boolean {
        if (address == null || address.isEmpty()) {
            return false
        }
        // From API 31 (S) reading bonded devices needs BLUETOOTH_CONNECT, so without it the set is
        // empty and the method returns false rather than throwing a SecurityException.
        val bondedDevices = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.let { adapter ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (context.checkSelfPermission(
                        android.Manifest.permission.BLUETOOTH_CONNECT
                    ) == PackageManager.PERMISSION_GRANTED) {
                    adapter.bondedDevices
                } else {
                    emptySet()
                }
            } else {
                adapter.bondedDevices
            }
        }
        // Compares the addresses as exact, case-sensitive strings against each bonded device's
        // address.
        return bondedDevices
            .map { it.address }
            .contains(address)
    }

    fun discoverDevices(otaMode: Boolean, onDiscoveredCallback: (IntentSender) -> Unit, onFailure: () -> Unit) {
        // The timeout is posted before the request so it covers the whole search; at 20000 ms,
        // onFailure fires after 20 seconds if neither callback has arrived.
        handler.postDelayed({
            ArloLog.d("ArloBluetooth", "discoverDevices timeout. Unable to find devices")
            onFailure()
        }, DISCOVERY_TIMEOUT_MS)
        // Up to API 32 (S_V2) the chooser intent arrives through onDeviceFound; later levels
        // deliver it through onAssociationPending instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            companionDeviceManager.associate(
                buildAssociationRequest(otaMode),
                object : CompanionDeviceManager.Callback() {
                    @Deprecated("Deprecated in Java")
                    override fun onDeviceFound(chooserLauncher: IntentSender) {
                        ArloLog.d("ArloBluetooth", "Devices found")
                        // Clears every pending message on this handler, which cancels the timeout
                        // so that onFailure is not called as well.
                        handler.removeCallbacksAndMessages(null)
                        onDiscoveredCallback(chooserLauncher)
                    }

                    override fun onFailure(error: CharSequence?) {
                        ArloLog.d("ArloBluetooth", "Error discovering devices: $error")
                        handler.removeCallbacksAndMessages(null)
                        onFailure()
                    }
                },
                null
            )
        } else {
            companionDeviceManager.associate(
                buildAssociationRequest(otaMode),
                object : CompanionDeviceManager.Callback() {
                    override fun onAssociationPending(chooserLauncher: IntentSender) {
                        ArloLog.d("ArloBluetooth", "Devices found")
                        handler.removeCallbacksAndMessages(null)
                        onDiscoveredCallback(chooserLauncher)
                    }

                    override fun onFailure(error: CharSequence?) {
                        ArloLog.d("ArloBluetooth", "Error discovering devices: $error")
                        handler.removeCallbacksAndMessages(null)
                        onFailure()
                    }
                },
                null
            )
        }
    }
    private val deviceFilter: BluetoothLeDeviceFilter = BluetoothLeDeviceFilter.Builder()
        .setNamePattern(Pattern.compile("Arlo"))
        .build()
    private val appLoaderFilter: BluetoothLeDeviceFilter = BluetoothLeDeviceFilter.Builder()
        .setNamePattern(Pattern.compile("OTA"))
        .build()

    /**
     * When otaMode is true the "OTA" name filter is used; otherwise the "Arlo" filter is used.
     */
    private fun buildAssociationRequest(otaMode: Boolean): AssociationRequest {
        val filter = if (otaMode) appLoaderFilter else deviceFilter
        return AssociationRequest.Builder()
            .addDeviceFilter(filter)
            .build()
    }

    fun removeDevice(address: String) {
        // When the address is not associated, the bond is left alone and only a message is
        // reported; clearAssociation runs in both cases.
        getBluetoothDevice(address)?.let { device ->
            device.releaseBond()
        } ?: run {
            exceptionReporter.logMessage("removeDevice called but device is null")
        }

        clearAssociation(address)
    }

    // removeBond is invoked through reflection
    private fun BluetoothDevice.releaseBond() {
        // getMethod looks up a public no-argument removeBond on the runtime class; if the lookup
        // or the invoke throws, the exception leaves removeDevice before clearAssociation runs.
        val removeBondMethod = this.javaClass.getMethod("removeBond")
        removeBondMethod.invoke(this)
    }

    fun clearAssociation(macAddress: String) {
        // Presence observation is stopped only from API 31 and on devices with the companion setup
        // feature; a failure there is logged and reported but does not block the disassociation
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_COMPANION_DEVICE_SETUP)
        ) {
            ArloLog.d("ArloBluetooth", "Stop observing device: ")
            try {
                companionDeviceManager.stopObservingDevicePresence(macAddress)
            } catch (e: Exception) {
                ArloLog.w("ArloBluetooth", "Failed to stop observing device.", e)
                exceptionReporter.logMessage("Failed to stop observing device.")
            }
        }

        // Only an address that is currently associated is disassociated, so calling this again for
        // the same address does nothing here.
        if (companionDeviceManager.associations.contains(macAddress)) {
            companionDeviceManager.disassociate(macAddress)
            ArloLog.d("ArloBluetooth", "Association cleared: ")
        }
    }
}
