package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * The vehicle a drive was tagged with.
 */
public class Vehicle extends DataPoint {
    /**
     * A fixed estimate for uploading a vehicle; it is the same however long the string fields are.
     */
    public static final Creator<Vehicle> CREATOR = new DataPointCreator<>(Vehicle.class);

    public String vehicleId;
    public boolean isTaggedByBeacon;
    public boolean isTaggedByBluetoothStereo;
    public String connectedBluetoothStereoVehicleId;
    public String connectedBeaconVehicleId;
    public String beaconUuid;
    public int beaconMajor;
    public int beaconMinor;

    public Vehicle() {
    }

    @Override
    public int uploadSizeBytes() {
        // Constant; it does not grow with the length of vehicleId, beaconUuid or the other
        // strings.
        return 8 + 42;
    }
}
