package com.gallevo.sdk;

/**
 * The vehicle a drive was tagged with and how it was recognised.
 */
public class GallevoVehicleTaggingDetails {
    public String vehicleId;
    /**
     * Both flags may be true at once; the fields are public and mutable.
     */
    public boolean isTaggedByBeacon;
    public boolean isTaggedByBluetoothStereo;

    public GallevoVehicleTaggingDetails(String vehicleId, boolean isTaggedByBeacon, boolean isTaggedByBluetoothStereo) {
        this.vehicleId = vehicleId;
        this.isTaggedByBeacon = isTaggedByBeacon;
        this.isTaggedByBluetoothStereo = isTaggedByBluetoothStereo;
    }
}
