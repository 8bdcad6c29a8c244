package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * A Bluetooth device seen connected during a drive.
 */
public class GallevoBluetoothDevice extends DataPoint {
    public static final Creator<GallevoBluetoothDevice> CREATOR = new DataPointCreator<>(GallevoBluetoothDevice.class);

    public String name;
    public String address;
    public String deviceId;

    public GallevoBluetoothDevice() {
    }

    @Override
    public int uploadSizeBytes() {
        return 8 + 24;
    }
}
