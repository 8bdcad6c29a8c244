/*
 * Runs one Bluetooth LE scan for beacons that match a proximity UUID, major and minor, and passes
 * the outcome to a caller's callback. startBeaconScan launches a coroutine in this object's own
 * scope, which calls startNearbyBeaconsScan. That function checks the device, SDK setup,
 * permissions and adapter, then starts a low-latency scan. It polls every five seconds until a
 * beacon or a failure shows up, or until six polls pass, then stops the scan and returns a result
 * code with the beacons found. A shared scanInProgress flag, claimed under a lock, turns away
 * overlapping scans; each return after the flag is taken clears it, and so does the exception
 * handler.
 */
package com.gallevo.sdk.internal

import android.annotation.SuppressLint
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import com.gallevo.sdk.GallevoScannedBeaconInfo
import com.gallevo.sdk.GallevoBeaconScanCallback
import com.gallevo.sdk.GallevoVehicleTaggingOperationResult
import java.util.UUID
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.gallevo.sdk.internal.GallevoLogger.debugTagged as logDebugTagged

/**
 * As a singleton scope, every caller shares the one scanInProgress flag and the one parent Job.
 */
object NearbyBeaconsScanner : CoroutineScope {
    @JvmStatic
    fun startBeaconScan(context: Context, uuid: UUID, major: Int, minor: Int, beaconScanCallback: GallevoBeaconScanCallback) {
        // The context at 247 names no dispatcher, so this runs on Dispatchers.Default, and the
        // callback is not called on the main thread.
        launch {
            val scanResult = startNearbyBeaconsScan(context, uuid, major, minor)
            // The list is null for every result code except SUCCESS.
            beaconScanCallback.onComplete(scanResult.first, scanResult.second)
        }
    }

    private var scanInProgress: Boolean = false
    private suspend fun startNearbyBeaconsScan(context: Context,
       proximityUUID: UUID, major: Int, minor: Int): Pair<GallevoVehicleTaggingOperationResult, List<GallevoScannedBeaconInfo>?> {
        // The check and the set happen under the object lock, so two callers arriving together
        // cannot both see false and both start scanning.
        synchronized(this) {
            if (scanInProgress) {
                logDebugTagged(
                    TAG,
                    "isBeaconScanAlreadyInProgress",
                    "Scan for nearby beacons is already in progress."
                )
                // The flag is left set because it belongs to the scan that is already running.
                return Pair(GallevoVehicleTaggingOperationResult.BEACON_SCAN_ALREADY_IN_PROGRESS, null)
            } else {
                scanInProgress = true
            }
        }

        // The checks run in a fixed order and the first failure decides the code: a device without
        // BLE reports BLE_SCAN_NOT_SUPPORTED even if the SDK is not set up.
        val hadBleFeature = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

        if (!hadBleFeature) {
            logDebugTagged(
                TAG,
                "startNearbyBeaconsScan",
                "Could not start scanning for beacons. BLE Scanning is not supported by the device"
            )
            scanInProgress = false
            return Pair(GallevoVehicleTaggingOperationResult.BLE_SCAN_NOT_SUPPORTED, null)
        }
        val isSdkInit = GallevoImpl2.isSdkSetup(context)

        if (!isSdkInit) {
            logDebugTagged(
                TAG,
                "startNearbyBeaconsScan",
                "Could not start scanning for beacons. SDK is not setup."
            )
            scanInProgress = false
            return Pair(GallevoVehicleTaggingOperationResult.SDK_NOT_SETUP, null)
        }

        // Both helper checks must pass; if either fails, the result is
        // BLUETOOTH_PERMISSION_REVOKED.
        val hasBluetoothPermission = AndroidApiHelper.isActivityAccessAllowed(context) &&
                AndroidApiHelper.isBackgroundAccessAllowed(context)

        if (!hasBluetoothPermission) {
            logDebugTagged(
                TAG,
                "startNearbyBeaconsScan",
                "Could not start scanning for beacons. Bluetooth permission is revoked"
            )
            scanInProgress = false
            return Pair(GallevoVehicleTaggingOperationResult.BLUETOOTH_PERMISSION_REVOKED, null)
        }

        // Both the fine-location permission and device location being enabled are needed; if
        // either is missing, the result is LOCATION_ERROR.
        val hasLocationPermission =
            AndroidApiHelper.hasFineLocationPermission(context) && BleUtil.isLocationEnabled(context)
        if (!hasLocationPermission) {
            logDebugTagged(
                TAG,
                "startNearbyBeaconsScan",
                "Could not start scanning for beacons. BLE scanning needs location permission."
            )
            scanInProgress = false
            return Pair(
                GallevoVehicleTaggingOperationResult.LOCATION_ERROR,
                null
            )
        }


        // Check if device supports bluetooth
        val btManager = BluetoothUtil.getBluetoothManager(context)
        // A missing adapter reports the same code as a missing BLE feature.
        if (btManager.adapter == null) {
            logDebugTagged(
                TAG,
                "startNearbyBeaconsScan",
                "Could not start scanning for beacons. The device does not have bluetooth support."
            )
            scanInProgress = false
            return Pair(GallevoVehicleTaggingOperationResult.BLE_SCAN_NOT_SUPPORTED, null)
        }

        // Only onScanFailed sets this, so true means the scan failed, not that it ended normally;
        // scanFailedErrorCode is assigned just before it, so it is initialised whenever this is
        // read as true.
        var scanFinished = false
        lateinit var scanFailedErrorCode: GallevoVehicleTaggingOperationResult
        val scanFilter = BeaconScanner.buildScanFilter(proximityUUID, major, minor)
        val scanSettings =
            ScanSettings.Builder().apply {
                setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            }.build()
        // Keyed by UUID, major and minor, so repeated advertisements from one beacon overwrite a
        // single entry and the latest result wins.
        val beaconsMap: HashMap<BeaconKey, GallevoScannedBeaconInfo> = hashMapOf()


        val beaconScanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Results that onLeScan does not turn into a beacon come back null and are
                // dropped.
                val beaconRegion = BeaconScanner.onLeScan(result) ?: return
                val beaconKey = BeaconKey(
                    proximityUUID = beaconRegion.proximityUUID,
                    major = beaconRegion.major, minor = beaconRegion.minor
                )

                beaconsMap[beaconKey] = beaconRegion
                logDebugTagged(TAG, "onScanResult", "Scan result $beaconsMap")
            }

            override fun onScanFailed(errorCode: Int) {
                logDebugTagged(TAG, "onScanFailed", "Invoked with code $errorCode")
                // Only SCAN_FAILED_ALREADY_STARTED gets its own code; every other Android error
                // code becomes BLE_SCAN_FAILED.
                scanFailedErrorCode = when (errorCode) {
                    SCAN_FAILED_ALREADY_STARTED -> GallevoVehicleTaggingOperationResult.BEACON_SCAN_ALREADY_IN_PROGRESS
                    else -> GallevoVehicleTaggingOperationResult.BLE_SCAN_FAILED
                }
                scanFinished = true
            }
        }

        // Try to start scan
        val isScanStarted = startBeaconsScan(
            scanFilter, scanSettings, beaconScanCallback, BleUtil.getBluetoothLeScanner(context)
        )

        // A missing scanner and a SecurityException both end up here as BLUETOOTH_NOT_AVAILABLE.
        if (!isScanStarted) {
            logDebugTagged(
                TAG,
                "startNearbyBeaconsScan",
                "Bluetooth is unavailable. Failed to start scanning for beacons."
            )
            scanInProgress = false
            return Pair(GallevoVehicleTaggingOperationResult.BLUETOOTH_NOT_AVAILABLE, null)
        }


        // Each pass waits five seconds before it checks, so the scan runs 5 to 30 seconds. For
        // example, a beacon seen at 7 s is picked up by the check at 10 s, after the second pass.
        var numScanLoops = 0
        while (true) {
            if(numScanLoops >= SCAN_LOOP_COUNT) {
                break
            }
            numScanLoops += 1
            delay(5000L)
            if (scanFinished) {
                break
            }
            if(!beaconsMap.isEmpty()) {
                break
            }
        }

        // Try to stop scan
        val isScanStopped = stopBeaconsScan(beaconScanCallback, BleUtil.getBluetoothLeScanner(context))

        // The scanner is fetched again for stopping; if none is returned now, any beacons already
        // collected are discarded.
        if (!isScanStopped) {
            logDebugTagged(
                TAG,
                "startNearbyBeaconsScan",
                "Bluetooth is unavailable. Failed to scan for beacons."
            )
            scanInProgress = false
            return Pair(GallevoVehicleTaggingOperationResult.BLUETOOTH_NOT_AVAILABLE, null)
        }




        scanInProgress = false

        // The map is copied only after the scan has stopped.
        val beaconsFound = beaconsMap.toMap()

        // A scan failure wins over any beacons seen before the failure arrived.
        if (scanFinished) {
            return Pair(scanFailedErrorCode, null)
        }
        // Finding nothing is still SUCCESS, with an empty list rather than null.
        if (beaconsFound.isEmpty()) {
            logDebugTagged(
                TAG,
                "startNearbyBeaconsScan",
                "No beacons found in the proximity."
            )
        }

        return Pair(GallevoVehicleTaggingOperationResult.SUCCESS, ArrayList(beaconsFound.values))
    }

    /**
     * This returns true only when startScan does not throw; a failure reported later arrives
     * through onScanFailed.
     */
    @SuppressLint("MissingPermission")
    private fun startBeaconsScan(
        scanFilter: ScanFilter,
        scanSettings: ScanSettings,
        scanCallback: ScanCallback,
        scanner: BluetoothLeScanner?
    ): Boolean {
        if (scanner == null) {
            return false
        }
        logDebugTagged(TAG, "startBeaconsScan", "Starting scan for nearby beacons")
        return try {
            scanner.startScan(listOf(scanFilter), scanSettings, scanCallback)
            true
        } catch (ex: SecurityException) {
            logDebugTagged(
                TAG,
                "startBeaconsScan",
                "Start nearby beacons scan error: ${ex.message}"
            )
            false
        }
    }

    /**
     * This returns false only when no scanner was available.
     */
    @SuppressLint("MissingPermission")
    private fun stopBeaconsScan(scanCallback: ScanCallback, scanner: BluetoothLeScanner?): Boolean {
        var scanStopped = false
        if (scanner != null) {
            logDebugTagged(TAG, "stopBeaconsScan", "Stopped scan for nearby beacons")
            scanner.stopScan(scanCallback)
            scanStopped = true
        }
        return scanStopped
    }

    /**
     * One parent Job is shared by every launched scan, with the handler below for uncaught
     * exceptions.
     */
    override val coroutineContext = Job() + NearbyBeaconsExceptionHandler()
    private class NearbyBeaconsExceptionHandler()
        : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override val key: CoroutineContext.Key<*>
            get() = CoroutineExceptionHandler
        // The message includes the SDK version and stack trace, and clearing the flag lets the
        // next scan start after a crash.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            var errorMsg = "Unexpexted exception ${exception.message}"
            errorMsg += " sdkVersion ${SdkUtils.getSdkVersion()}"
            errorMsg += "\n${exception.stackTraceToString()}"
            GallevoLogger.debugTagged(TAG,
                "scanForBeacons",
                errorMsg)
            scanInProgress = false
        }
    }
    private const val TAG = "NearbyBeaconsScanner"
    /**
     * This is the number of five-second polls, which caps a scan at 30 seconds.
     */
    private const val SCAN_LOOP_COUNT = 6
    /**
     * The data class gives equality and hashing over the three fields, which is how beaconsMap
     * removes duplicates.
     */
    private data class BeaconKey(val proximityUUID: UUID, val major: Int, val minor: Int)
}
