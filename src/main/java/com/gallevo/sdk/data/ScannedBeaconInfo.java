package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * A beacon seen during a scan.
 */
public class ScannedBeaconInfo extends DataPoint {
    public static final Creator<ScannedBeaconInfo> CREATOR = new DataPointCreator<>(ScannedBeaconInfo.class);

    public String uuid;
    public int major;
    public int minor;
    public int rssi;

    public ScannedBeaconInfo() {
    }

    /**
     * Also sets the inherited timestamp of the scan.
     */
    public ScannedBeaconInfo(String uuid, int major, int minor, int rssi, long timestamp) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    /**
     * Leaves out the timestamp.
     */
    @Override
    public String toString() {
        return "ScannedBeaconInfo{" + uuid + ", major=" + major + ", minor=" + minor + ", rssi=" + rssi + "}";
    }

    /**
     * A fixed 28, whatever the length of uuid.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 20;
    }
}
