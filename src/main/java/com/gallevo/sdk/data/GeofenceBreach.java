package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * A geofence exit reported by the platform.
 */
public class GeofenceBreach extends DataPoint {
    public static final Creator<GeofenceBreach> CREATOR = new DataPointCreator<>(GeofenceBreach.class);

    public double latitude;
    public double longitude;
    public String transition;

    public GeofenceBreach() {
    }

    /**
     * Always 32, however long transition is; latitude and longitude do not change it.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 24;
    }
}
