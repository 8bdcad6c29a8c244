/*
 * Parses beacon advertisements from BLE scan results into ScannedBeaconInfo, and groups the
 * Bluetooth, location and config checks that scanning depends on. parseBeacon takes a 16-byte UUID
 * and two unsigned big-endian 16-bit numbers out of manufacturer data, using bytesToHex and
 * toUnsignedShort. toBytes does the reverse split of a number into two bytes.
 * getBluetoothLeScanner returns a scanner only when access checks and the adapter allow it, and
 * returns null otherwise.
 */
package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.gallevo.sdk.data.ScannedBeaconInfo;
import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.util.Arrays;
import java.util.UUID;

public final class BleUtil {
    /**
     * Returns null for a null result, or when the manufacturer data for company id 0x004C is
     * missing or shorter than 22 bytes. Otherwise offsets 2-17 are the UUID, 18-19 the major and
     * 20-21 the minor. The timestamp is taken from Clock at parse time, not from the scan.
     */
    public static ScannedBeaconInfo parseBeacon(ScanResult scanResult) {
        if (scanResult != null) {
            byte[] bytes = scanResult.getScanRecord().getManufacturerSpecificData(0x004C);
            if (bytes != null && bytes.length >= 22) {
                // uuid (16 bytes): bytes[2] to bytes[17]
                byte[] uuidBytes = new byte[16];
                System.arraycopy(bytes,  2, uuidBytes, 0, 16);
                String uuidHex = bytesToHex(uuidBytes);

                // The 32 uppercase hex digits are grouped 8-4-4-4-12 for UUID.fromString, and
                // uuid.toString() later yields the lowercase form.
                UUID uuid = UUID.fromString(uuidHex.substring(0,  8) + "-" +
                                            uuidHex.substring(8,  12) + "-" +
                                            uuidHex.substring(12, 16) + "-" +
                                            uuidHex.substring(16, 20) + "-" +
                                            uuidHex.substring(20, 32));

                // major (2 bytes): bytes[18] to bytes[19]
                int major = toUnsignedShort(Arrays.copyOfRange(bytes, 18, 20));
                // minor (2 bytes): bytes[20] to bytes[21]
                int minor = toUnsignedShort(Arrays.copyOfRange(bytes, 20, 22));

                int rssi = scanResult.getRssi();
                long timestamp = Clock.currentTimeMillis();
                return new ScannedBeaconInfo(uuid.toString(), major, minor, rssi, timestamp);
            }
        }
        return null;
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two uppercase digits, high nibble first: 0xAB gives v = 171, so 171 >>> 4
     * = 10 gives 'A' and 171 & 0x0F = 11 gives 'B'.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            hexChars[2 * i    ] = HEX_DIGITS[v >>> 4];
            hexChars[2 * i + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads the two bytes as big-endian and unsigned, in the range 0 to 65535: {0x01, 0x02} gives
     * 1 * 256 + 2 = 258, and {0xFF, 0xFF} gives 65535. The masks stop sign extension of bytes
     * above 0x7F.
     */
    private static int toUnsignedShort(byte[] unsignedShortBytes) {
        return (unsignedShortBytes[0] & 0xFF) * 256 + (unsignedShortBytes[1] & 0xFF);
    }

    @SuppressLint("MissingPermission")
    public static BluetoothLeScanner getBluetoothLeScanner(Context context) {
        if (AndroidApiHelper.isBackgroundAccessAllowed(context) && AndroidApiHelper.isActivityAccessAllowed(context)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.isEnabled()) {
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    return bluetoothLeScanner;
                }
            } else {
                GallevoLogger.debugTagged("BeaconUtility", "getBluetoothLeScannerIfEnabled", "Bluetooth is unavailable.");
                GallevoImpl2 sdk = GallevoImpl2.peekInstance();
                if (sdk != null) {
                    sdk.getSettingsProvider().maybeExecuteCompleteSettingsCheck(context, null);
                }
            }
        } else {
            GallevoLogger.debugTagged("BeaconUtility", "getBluetoothLeScannerIfEnabled", "Bluetooth permission is not granted.");
        }
        return null;
    }

    /**
     * True only when the config exists, misc.beaconVehicleTaggingEnabled is true and beaconUuid is
     * non-null. A string that UUID.fromString rejects throws IllegalArgumentException out of this
     * method.
     */
    public static boolean hasValidDriverId(Context context) {
        SdkConfig sdkConfig = GallevoSharedPreferences.getInstance(context).getSdkConfig();
        if (sdkConfig != null) {
            MiscSdkConfig miscSdkConfig = sdkConfig.misc;
            boolean beaconVehicleTaggingEnabled = miscSdkConfig != null ?
                    miscSdkConfig.beaconVehicleTaggingEnabled :
                    Boolean.FALSE;
            if (beaconVehicleTaggingEnabled) {
                String beaconUuid = sdkConfig.beaconUuid;
                UUID uuid = beaconUuid != null ? UUID.fromString(beaconUuid) : null;
                return (uuid != null);
            }
        }

        return false;
    }

    public static Boolean hasBluetoothLe(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Before API 28 the location service is not queried and TRUE is returned.
     */
    public static Boolean isLocationEnabled(Context context) {
        if (AndroidApiHelper.isApi28OrLater()) { // Added in Android 9 (API 28).
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        }
        return Boolean.TRUE;
    }

    /**
     * Big-endian split that matches toUnsignedShort for values 0 to 65535: 300 gives {300 / 256 =
     * 1, 300 % 256 = 44}.
     */
    public static byte[] toBytes(int value) {
        byte[] result = new byte[2] ;
        result[0] = (byte) (value / 256);
        result[1] = (byte) (value % 256);
        return result;
    }
}
