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
    /** When the device connected. */
    public long connectionTimestamp;
    /** When it disconnected; -1 while still connected. */
    public long disconnectionTimestamp = -1;
    /** Bluetooth major device class, -1 when unknown. */
    public int majorClass = -1;
    /** Bluetooth minor device class, -1 when unknown. */
    public int minorClass = -1;

    public GallevoBluetoothDevice() {
    }

    /**
     * A fixed 56, whatever the lengths of name, address and deviceId; the timestamps and device
     * classes add nothing beyond it.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 24 + 16 + 8;
    }
}
