/*
 * Records which motion, proximity and GPS capabilities the device has and serializes them to JSON.
 * create probes the SensorManager for default sensors and the package manager for the GPS feature.
 * Each result is stored under a name as a map holding an "available" Boolean plus optional string
 * attributes. The has methods read that flag back, and toJson nests everything as {"sensors":
 * {name: {"available": ..., ...}}}.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    /**
     * Raw map from sensor name to its attribute map; every name read by the has methods is
     * inserted by create.
     */
    private HashMap sensors = new HashMap();

    public final boolean hasAccelerometer() {
        return this.isAvailable("accelerometer");
    }

    public final boolean hasGravity() {
        return this.isAvailable("gravity");
    }

    public final boolean hasGyroscope() {
        return this.isAvailable("gyroscope");
    }

    public final boolean hasMagnetometer() {
        return this.isAvailable("magnetometer");
    }

    public final boolean hasProximity() {
        return this.isAvailable("proximity");
    }

    public final boolean hasGps() {
        return this.isAvailable("gps");
    }

    /**
     * Expects the name to have been written earlier by putSensor.
     */
    private boolean isAvailable(final String sensor) {
        return ((Boolean)((Map)this.sensors.get(sensor)).get("available")).booleanValue();
    }

    private void putSensor(final String sensor, final boolean available, final Map<String, String> attrs) {
        // Each call replaces any earlier entry for the same sensor name with a fresh attribute
        // map.
        HashMap attributes = new HashMap();
        attributes.put("available", available);
        if (attrs != null) {
            attributes.putAll((Map)attrs);
        }
        this.sensors.put(sensor, attributes);
    }

    public final String toJson() {
        final JSONObject jsonObject = new JSONObject();
        // On a JSONException the error is logged and "{}" is returned instead of a partial object.
        try {
            final JSONObject sensorsJson = new JSONObject();
            for (final String sensorName : (Set<String>) this.sensors.keySet()) {
                final JSONObject sensorJson = new JSONObject();
                for (final String key : (Set<String>) ((Map)this.sensors.get(sensorName)).keySet()) {
                    sensorJson.put(key, ((Map)this.sensors.get(sensorName)).get(key));
                }
                sensorsJson.put(sensorName, sensorJson);
            }
            jsonObject.put("sensors", sensorsJson);
            return jsonObject.toString();
        }
        catch (JSONException ex) {
            GallevoLogger.log("DeviceInfo",
                         "toJson",
                         "Building device info failed with exception: " + ex.getMessage());
            return "{}";
        }
    }

    public static DeviceInfo create(final Context context) {
        final DeviceInfo deviceInfo = new DeviceInfo();
        final SensorManager sensorManager = (SensorManager)context.getSystemService("sensor");
        final Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (defaultSensor != null) {
            final double maximumRange = defaultSensor.getMaximumRange();
            final HashMap<String, String> accelerometerAttributes = new HashMap<>();
            // Max range is written with at most four decimals and US symbols, so 39.226639 becomes
            // "39.2266" and 19.6 becomes "19.6" whatever the device locale.
            accelerometerAttributes.put("maxRange", new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US)).format(maximumRange));
            deviceInfo.putSensor("accelerometer", true, accelerometerAttributes);
        } else {
            deviceInfo.putSensor("accelerometer", false, null);
        }
        // The remaining sensors record only presence, with no extra attributes.
        deviceInfo.putSensor("magnetometer", sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null, null);
        deviceInfo.putSensor("gravity", sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null, null);
        deviceInfo.putSensor("gyroscope", sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null, null);
        deviceInfo.putSensor("proximity", sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null, null);
        // GPS is a package-manager feature check rather than a SensorManager lookup.
        deviceInfo.putSensor("gps", context.getPackageManager().hasSystemFeature("android.hardware.location.gps"), null);
        return deviceInfo;
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the contents of the sensor map.
        return this.sensors.hashCode();
    }
}
