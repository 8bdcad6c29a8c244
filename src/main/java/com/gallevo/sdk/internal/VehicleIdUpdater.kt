/*
 * Receives the connected Bluetooth devices and finds a saved vehicle matching one of them. On a
 * match it logs the vehicle and records its id as the connected stereo's vehicle.
 */
package com.gallevo.sdk.internal

import android.bluetooth.BluetoothDevice

internal class VehicleIdUpdater(private val vehicleTaggingManager: VehicleTaggingManager) : (Any?) -> Unit {
    override operator fun invoke(deviceList: Any?) {
        // The argument is cast unchecked, and when nothing matches, the stored id stays unchanged.
        VehicleTaggingManager.findMatchingVehicle(vehicleTaggingManager.sharedPreferences.getVehicleInfoList(), (deviceList as List<BluetoothDevice>))?.let {
            GallevoLogger.debug("VehicleTaggingManager\$updateVehicleIdIfBluetoothStereoConnected\$1", "invoke", "Currently connected to %s: %s", it.vehicleId, it.bluetoothAddress)
            vehicleTaggingManager.updateConnectedBluetoothStereoVehicleId(it.vehicleId)
        }
    }
}
