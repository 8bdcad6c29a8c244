/*
 * Tracks which associated vehicle the phone is tied to through a Bluetooth stereo during a trip,
 * and saves vehicle and beacon records to the datastore. startTagging may start a BLE beacon
 * scanner. When no stereo vehicle id is stored but vehicles are registered, it also asks
 * BluetoothUtil for connected devices, passing a VehicleIdUpdater built on this manager. The
 * stored stereo vehicle id in GallevoSharedPreferences is the shared state: stopTagging and
 * dissociation clear it, and recordVehiclePoint reads it to save a timestamped Vehicle.
 * findMatchingVehicle pairs devices with vehicle info by Bluetooth address.
 */
package com.gallevo.sdk.internal

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.gallevo.sdk.GallevoVehicleInfo
import com.gallevo.sdk.data.ScannedBeaconInfo
import com.gallevo.sdk.data.Vehicle
import com.gallevo.sdk.database.GallevoSharedPreferences

/**
 * This class is responsible for managing the vehicle tagging procedure.
 */
internal class VehicleTaggingManager(private val context: Context, private val datastore: DataStore) {

    /**
     * One preferences instance, kept for the life of the manager, is used for every stored-id read
     * and write.
     */
    val sharedPreferences = GallevoSharedPreferences.getInstance(context)

    /**
     * The scanner started by startTagging; it is null when scanning is not running, and only this
     * class assigns it.
     */
    var beaconScanner: BackoffRetryTask? = null
        private set

    fun startTagging() {
        GallevoLogger.debugTagged(
            "VehicleTaggingManager", "startTagging",
            "Started vehicle tagging")
        // Scanning needs BLE support and a valid driver id, and then also requires a stored SDK
        // config, because `!!` throws when it is null.
        if (BleUtil.hasBluetoothLe(context) && BleUtil.hasValidDriverId(context)) {
            GallevoLogger.debugTagged(
                "VehicleTaggingManager", "startTagging",
                "Started beacon scanning for vehicle tagging")
            beaconScanner = BackoffRetryTask(
                context,
                SdkConfigUtil.getUuid(sharedPreferences.getSdkConfig()!!))
            beaconScanner?.start()
        }

        // The device lookup runs only when no stereo vehicle id is stored yet and at least one
        // vehicle info is registered.
        if (sharedPreferences.getConnectedBluetoothStereoVehicleId() == null
            && sharedPreferences.getVehicleInfoList().isNotEmpty()) {
            BluetoothUtil.fetchConnectedDevices(context,
                VehicleIdUpdater(this))
        }
    }

    fun stopTagging() {
        GallevoLogger.debugTagged(
            "VehicleTaggingManager", "stopTagging",
            "Stopped vehicle tagging")
        beaconScanner?.stop()
        beaconScanner = null
        // Clears the stored id through the update method, which writes and logs only when the
        // value actually changes.
        updateConnectedBluetoothStereoVehicleId(null)
    }

    fun associateVehicle(gallevoVehicleInfo: GallevoVehicleInfo) {
        GallevoLogger.debugTagged(
            "VehicleTaggingManager", "associateVehicle",
            "Vehicle associated while trip in progress, %s",
            gallevoVehicleInfo.vehicleId)
        // Unlike startTagging, this runs the device lookup whether or not an id is already stored.
        BluetoothUtil.fetchConnectedDevices(context, VehicleIdUpdater(this))
    }

    fun dissociateVehicle(vehicleId: String) {
        val connectedVehicle = sharedPreferences.getConnectedBluetoothStereoVehicleId()
        // The stored id is cleared only when the dissociated vehicle is the connected one;
        // otherwise only a log line is written.
        if (vehicleId == connectedVehicle) {
            GallevoLogger.debugTagged(
                "VehicleTaggingManager", "dissociateVehicle",
                "Dissociated a connected vehicle while trip in progress")
            sharedPreferences.setConnectedBluetoothStereoVehicleId(null)
        } else {
            GallevoLogger.debugTagged(
                "VehicleTaggingManager", "dissociateVehicle",
                "Dissociated a vehicle while trip in progress")
        }
    }

    /**
     * Saves a Vehicle only when a stereo id is stored, using that id as both vehicleId and
     * connectedBluetoothStereoVehicleId; with no id, nothing is saved.
     */
    fun recordVehiclePoint(timestamp: Long) {
        val database = GallevoSharedPreferences.getInstance(context)
        val connectedVehicle = sharedPreferences.getConnectedBluetoothStereoVehicleId()
        var vehicle: Vehicle? = null

        if (connectedVehicle != null) {
            GallevoLogger.debugTagged(
                "VehicleTaggingManager", "getVehiclePoint",
                "Bluetooth Stereo vehicle tag for drive: $connectedVehicle")

            vehicle = Vehicle().apply {
                vehicleId = connectedVehicle
                connectedBluetoothStereoVehicleId = connectedVehicle
                isTaggedByBluetoothStereo = true
            }
        } else {
            GallevoLogger.debugTagged(
                "VehicleTaggingManager", "getVehiclePoint",
                "Was not connected to bluetooth stereo of any associated vehicle")
        }

        if (vehicle != null) {
            vehicle.timestamp = timestamp
            datastore.save(vehicle)
        }
    }

    fun updateConnectedBluetoothStereoVehicleId(id: String?) {
        // Comparing first avoids rewriting an unchanged value and logs only real changes; passing
        // null clears the id.
        if (sharedPreferences.getConnectedBluetoothStereoVehicleId() != id) {
            sharedPreferences.setConnectedBluetoothStereoVehicleId(id)
            GallevoLogger.debugTagged(
                "VehicleTaggingManager", "updateConnectedBluetoothStereoVehicleId",
                "Bluetooth Stereo: Updated connected vehicleId to $id")
        }
    }

    fun handleScannedBeacon(scannedBeaconInfo: ScannedBeaconInfo) {
        // Each scan result is saved as received, with no filtering here.
        datastore.save(scannedBeaconInfo)
    }

    companion object {
        /**
         * This function checks if any of the bluetoothAddress of the vehicle matches
         * one of the bluetooth address of the list of bluetooth devices.
         * @param vehicleInfoList list of vehicle info
         * @param bluetoothDeviceList list of bluetooth devices
         * @return GallevoVehicleInfo on finding a matching device , null otherwise
         */
        @JvmStatic
        fun findMatchingVehicle(
            vehicleInfoList: List<GallevoVehicleInfo>,
            bluetoothDeviceList: List<BluetoothDevice>
        ): GallevoVehicleInfo? {
            // Device order decides the result: the first device in its list that matches any
            // vehicle wins. With devices [A, B] and vehicles listed as B's then A's, the vehicle
            // for A is returned.
            for (bluetoothDevice in bluetoothDeviceList) {
                for (vehicleInfo in vehicleInfoList) {
                    if (bluetoothDevice.address == vehicleInfo.bluetoothAddress) {
                        return vehicleInfo
                    }
                }
            }
            return null
        }
    }
}
