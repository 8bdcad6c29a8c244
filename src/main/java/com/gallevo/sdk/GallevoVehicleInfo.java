package com.gallevo.sdk;

/**
 * A vehicle of the driver, known by its id and the Bluetooth address of its stereo.
 */
public class GallevoVehicleInfo {
    private final String vehicleId;
    private final String bluetoothAddress;

    /**
     * Neither value is checked; both may be null and are stored as given.
     */
    public GallevoVehicleInfo(String vehicleId, String bluetoothAddress) {
        this.vehicleId = vehicleId;
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    @Override
    public String toString() {
        // The Bluetooth address is part of this text wherever it is logged.
        return "GallevoVehicleInfo{vehicleId=" + vehicleId + ", bluetoothAddress=" + bluetoothAddress + "}";
    }
}
