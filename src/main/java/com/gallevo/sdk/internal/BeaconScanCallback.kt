/*
 * Receives BLE scan callbacks and writes into holders shared with whoever started the scan: parsed
 * beacons land in a map keyed by major and minor, while a failure sets the finished flag and an
 * operation result.
 */
package com.gallevo.sdk.internal

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult

import com.gallevo.sdk.GallevoScannedBeaconInfo
import com.gallevo.sdk.GallevoVehicleTaggingOperationResult

import java.util.HashMap
import java.util.UUID

import kotlin.jvm.internal.Ref

class BeaconScanCallback internal constructor(
    private val beaconsByKey: HashMap<List<Int>, GallevoScannedBeaconInfo>,
    private val scanFinished: Ref.BooleanRef,
    private val operationResult: Ref.ObjectRef<GallevoVehicleTaggingOperationResult?>
) : ScanCallback() {
    override fun onScanFailed(errorCode: Int) {
        GallevoLogger.debug(
            "NearbyBeaconsScanner\$startNearbyBeaconsScan\$scanCallback\$1",
            "onScanFailed",
            "Failed to scan for nearby beacons. Error code: $errorCode"
        )
        // The scan counts as finished on any failure.
        scanFinished.element = true
        // Two error codes get specific results; any other code becomes BLE_SCAN_INTERNAL_ERROR.
        operationResult.element = when (errorCode) {
            ScanCallback.SCAN_FAILED_ALREADY_STARTED -> GallevoVehicleTaggingOperationResult.BEACON_SCAN_ALREADY_IN_PROGRESS
            ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> GallevoVehicleTaggingOperationResult.BLE_SCAN_NOT_SUPPORTED
            else -> GallevoVehicleTaggingOperationResult.BLE_SCAN_INTERNAL_ERROR
        }
    }

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        // Null results and advertisements that BleUtil.parseBeacon cannot parse are ignored.
        result?.let { scanResult ->
            BleUtil.parseBeacon(scanResult)?.let { beaconInfo ->
                GallevoLogger.debug(
                    "NearbyBeaconsScanner\$startNearbyBeaconsScan\$scanCallback\$1",
                    "onScanResult",
                    "Beacon found: $beaconInfo"
                )
                // Locked since the map is shared; a later sighting with the same major and minor
                // replaces the earlier entry whatever its UUID, so each key keeps its latest
                // reading.
                synchronized(beaconsByKey) {
                    beaconsByKey[listOf(beaconInfo.major, beaconInfo.minor)] = GallevoScannedBeaconInfo(
                        UUID.fromString(beaconInfo.uuid),
                        beaconInfo.major,
                        beaconInfo.minor,
                        beaconInfo.rssi,
                        beaconInfo.timestamp
                    )
                }
            }
        }
    }
}
