package com.gallevo.sdk;

import java.util.List;

/**
 * Receives the beacons found by a nearby beacon scan.
 */
public interface GallevoBeaconScanCallback {
    /**
     * @param result         result of the scan
     * @param scannedBeacons beacons found, or null if the scan failed
     */
    void onComplete(GallevoVehicleTaggingOperationResult result, List<GallevoScannedBeaconInfo> scannedBeacons);
}
