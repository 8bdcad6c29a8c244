package com.gallevo.sdk;

/**
 * A location in degrees.
 */
public class LocationPoint {
    /**
     * Fields are mutable and unchecked; no range for latitude or longitude is enforced.
     */
    public double latitude;
    public double longitude;

    public LocationPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LocationPoint{" + latitude + ", " + longitude + "}";
    }
}
