package com.gallevo.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK is set up with: the app's SDK key, the driver's id and the driver's settings.
 */
public class GallevoConfiguration {
    private final String sdkKey;
    private final String driverId;
    private GallevoDriverAttributes driverAttributes = new GallevoDriverAttributes();
    private GallevoRegion region = GallevoRegion.US;
    private GallevoDriveDetectionMode driveDetectionMode = GallevoDriveDetectionMode.AUTO_ON;
    private boolean implementsMultipleAccidentCallbacks;
    private boolean enabledBluetoothDriveStart;

    /**
     * Only the key and driver id are required. The rest start as US region, AUTO_ON detection,
     * default attributes and both flags false.
     */
    public GallevoConfiguration(String sdkKey, String driverId) {
        this.sdkKey = sdkKey;
        this.driverId = driverId;
    }

    /**
     * Restores a configuration saved with {@link #toJson()}.
     */
    public GallevoConfiguration(JSONObject json) throws JSONException {
        // getString and getJSONObject throw JSONException for a missing key. So sdk_key,
        // driver_id, driver_attributes, region and drive_detection_mode are required, while the
        // two flags fall back to false.
        sdkKey = json.getString("sdk_key");
        driverId = json.getString("driver_id");
        driverAttributes = new GallevoDriverAttributes(json.getJSONObject("driver_attributes"));
        // valueOf throws IllegalArgumentException, not JSONException, for a name that is not in
        // the enum.
        region = GallevoRegion.valueOf(json.getString("region"));
        driveDetectionMode = GallevoDriveDetectionMode.valueOf(json.getString("drive_detection_mode"));
        implementsMultipleAccidentCallbacks = json.optBoolean("implements_multiple_accident_callbacks");
        enabledBluetoothDriveStart = json.optBoolean("enabled_bluetooth_drive_start");
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getDriverId() {
        return driverId;
    }

    public GallevoDriverAttributes getDriverAttributes() {
        return driverAttributes;
    }

    public void setDriverAttributes(GallevoDriverAttributes driverAttributes) {
        this.driverAttributes = driverAttributes;
    }

    public GallevoRegion getRegion() {
        return region;
    }

    public void setRegion(GallevoRegion region) {
        this.region = region;
    }

    public GallevoDriveDetectionMode getGallevoDriveDetectionMode() {
        return driveDetectionMode;
    }

    public void setDriveDetectionMode(GallevoDriveDetectionMode driveDetectionMode) {
        this.driveDetectionMode = driveDetectionMode;
    }

    /**
     * @return true if the app handles several accident callbacks for one accident
     */
    public boolean getImplementsMultipleAccidentCallbacks() {
        return implementsMultipleAccidentCallbacks;
    }

    public void setImplementsMultipleAccidentCallbacks(boolean implementsMultipleAccidentCallbacks) {
        this.implementsMultipleAccidentCallbacks = implementsMultipleAccidentCallbacks;
    }

    /**
     * @return true if drives may also start when the phone connects to a car's Bluetooth
     *     (takes effect only when the server config allows Bluetooth drive start too)
     */
    public boolean getEnabledBluetoothDriveStart() {
        return enabledBluetoothDriveStart;
    }

    public void setEnabledBluetoothDriveStart(boolean enabledBluetoothDriveStart) {
        this.enabledBluetoothDriveStart = enabledBluetoothDriveStart;
    }

    /**
     * @return the configuration as JSON, or null if it cannot be built
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("sdk_key", sdkKey);
            json.put("driver_id", driverId);
            json.put("driver_attributes", driverAttributes.toJson());
            // Enums are saved by name() to match the valueOf used when restoring. Renaming a
            // constant makes saved configurations fail to load.
            json.put("region", region.name());
            json.put("drive_detection_mode", driveDetectionMode.name());
            json.put("implements_multiple_accident_callbacks", implementsMultipleAccidentCallbacks);
            json.put("enabled_bluetooth_drive_start", enabledBluetoothDriveStart);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // The SDK key is left out so that it does not reach the logs.
        return "GallevoConfiguration{driverId=" + driverId + ", region=" + region
                + ", driveDetectionMode=" + driveDetectionMode + ", driverAttributes=" + driverAttributes + "}";
    }
}
