package com.gallevo.sdk.internal;

import android.bluetooth.BluetoothAdapter;

import com.gallevo.sdk.GallevoVehicleInfo;

final class VehicleInfoChecker {
    /**
     * Null info is invalid. Both the vehicle id and the Bluetooth address format must pass their
     * checks.
     */
    static boolean isValidVehicle(GallevoVehicleInfo vehicleInfo) {
        // we don't check whether this device is paired to this Bluetooth address
        return vehicleInfo != null && VehicleTaggingUtil.isValidVehicleId(vehicleInfo.getVehicleId()) &&
                BluetoothAdapter.checkBluetoothAddress(vehicleInfo.getBluetoothAddress());
    }
}
