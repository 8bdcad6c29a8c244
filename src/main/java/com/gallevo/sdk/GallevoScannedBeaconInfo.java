package com.gallevo.sdk;

import java.util.UUID;

/**
 * A beacon found by a nearby beacon scan.
 */
public class GallevoScannedBeaconInfo {
    public final UUID proximityUUID;
    public final int major;
    public final int minor;
    public final int rssi;
    public final long timestamp;

    public GallevoScannedBeaconInfo(UUID uuid, int major, int minor, int rssi, long timestamp) {
        this.proximityUUID = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // The timestamp is left out, so two scans of one beacon at the same strength print alike.
        return "GallevoScannedBeaconInfo{" + proximityUUID + ", major=" + major + ", minor=" + minor + ", rssi=" + rssi + "}";
    }
}
