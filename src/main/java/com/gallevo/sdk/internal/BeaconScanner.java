package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.gallevo.sdk.GallevoScannedBeaconInfo;
import com.gallevo.sdk.data.ScannedBeaconInfo;
import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.UUID;

/**
 * Scans for the vehicle beacons (iBeacons with the UUID of the SDK config) outside of drives:
 * the scan runs in bursts with a growing pause ({@link BackoffRetryTask}), and each beacon seen
 * is handed to the vehicle tagging of the running SDK.
 */
final class BeaconScanner {
    /** Apple's company id, under which iBeacon advertisements carry their data. */
    private static final int IBEACON_MANUFACTURER_ID = 0x004C;

    /**
     * Both fields are non-null only while their work runs, and they are changed only inside the
     * class's synchronized methods.
     */
    private static BackoffRetryTask tripDetectionTask;
    private static ScanCallback scanCallback;

    private BeaconScanner() {}

    /**
     * @return a filter for iBeacons of this UUID, and of this major and minor where they are not
     * negative
     */
    static ScanFilter buildScanFilter(UUID uuid, int major, int minor) {
        // 22 bytes: 2 for type and length, 16 for the UUID, 2 for major and 2 for minor.
        ByteBuffer data = ByteBuffer.allocate(22);
        ByteBuffer mask = ByteBuffer.allocate(22);
        // iBeacon type and length.
        data.put((byte) 0x02).put((byte) 0x15);
        mask.put((byte) 0xFF).put((byte) 0xFF);
        // ByteBuffer writes big-endian by default, so the UUID bytes come out most significant
        // first.
        data.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        for (int i = 0; i < 16; i++) {
            mask.put((byte) 0xFF);
        }
        // A zero mask byte ignores the advertised byte, so a negative major or minor matches any
        // value.
        byte[] wildcard = {0, 0};
        byte[] exact = {(byte) 0xFF, (byte) 0xFF};
        // Example: major 5 and minor -1 match beacons of this UUID with major 5 and any minor.
        data.put(major >= 0 ? BleUtil.toBytes(major) : wildcard).put(minor >= 0 ? BleUtil.toBytes(minor) : wildcard);
        mask.put(major >= 0 ? exact : wildcard).put(minor >= 0 ? exact : wildcard);
        return new ScanFilter.Builder()
                .setManufacturerData(IBEACON_MANUFACTURER_ID, data.array(), mask.array())
                .build();
    }

    /**
     * @return the beacon the scan result advertises, or null if it is not an iBeacon
     */
    static GallevoScannedBeaconInfo onLeScan(ScanResult result) {
        // Anything BleUtil cannot read as a beacon gives null here.
        ScannedBeaconInfo beacon = BleUtil.parseBeacon(result);
        if (beacon == null) {
            return null;
        }
        return new GallevoScannedBeaconInfo(UUID.fromString(beacon.uuid), beacon.major, beacon.minor,
                beacon.rssi, beacon.timestamp);
    }

    /**
     * Starts the beacon scan bursts when the SDK is set up for automatic drive detection and
     * beacon tagging is configured; does nothing if they already run.
     */
    static synchronized void mayBeStartTripDetectionBeaconScan(Context context) {
        // Starts nothing while a task already runs, before SDK setup, without Bluetooth LE, or
        // without a valid driver id.
        if (tripDetectionTask != null || !GallevoImpl2.isSdkSetup(context)
                || !BleUtil.hasBluetoothLe(context) || !BleUtil.hasValidDriverId(context)) {
            return;
        }
        GallevoImpl2 sdk = GallevoImpl2.peekInstance();
        // Beacon bursts only make sense while automatic drive detection is on.
        if (sdk == null || !sdk.isAutoTrackingEnabled()) {
            return;
        }
        UUID uuid = SdkConfigUtil.getUuid(GallevoSharedPreferences.getInstance(context).getSdkConfig());
        // The task keeps the application context, not the caller's context.
        tripDetectionTask = new BackoffRetryTask(context.getApplicationContext(), uuid);
        tripDetectionTask.start();
    }

    /**
     * Stops the beacon scan bursts and any scan in progress.
     */
    static synchronized void stopBeaconScan(Context context) {
        if (tripDetectionTask != null) {
            tripDetectionTask.stop();
            tripDetectionTask = null;
        }
        // Also ends a scan in progress when no burst task is running.
        stopScan(context);
    }

    static void stop(Context context) {
        stopBeaconScan(context);
    }

    /**
     * Starts one scan for beacons of this UUID; the beacons seen go to the vehicle tagging.
     */
    @SuppressLint("MissingPermission")
    static synchronized void startScan(Context context, UUID uuid) {
        BluetoothLeScanner scanner = BleUtil.getBluetoothLeScanner(context);
        // Only one scan at a time; a set callback means a scan is running. With no scanner there
        // is nothing to start.
        if (scanner == null || scanCallback != null) {
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results that arrive after the SDK or its trip manager is gone are dropped.
                ScannedBeaconInfo beacon = BleUtil.parseBeacon(result);
                GallevoImpl2 sdk = GallevoImpl2.peekInstance();
                TripManager tripManager = sdk == null ? null : sdk.getVehicleManager();
                if (beacon != null && tripManager != null) {
                    tripManager.getTripLog().handleScannedBeacon(beacon);
                }
            }
        };
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
        // -1 for both leaves major and minor open, so any beacon of this UUID matches.
        scanner.startScan(Collections.singletonList(buildScanFilter(uuid, -1, -1)), settings, scanCallback);
    }

    /**
     * Stops the scan that {@link #startScan} started, if any.
     */
    @SuppressLint("MissingPermission")
    static synchronized void stopScan(Context context) {
        if (scanCallback == null) {
            return;
        }
        BluetoothLeScanner scanner = BleUtil.getBluetoothLeScanner(context);
        // The callback is cleared even when no scanner is available, so a later startScan can
        // begin again.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
    }
}
