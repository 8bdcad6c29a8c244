package com.gallevo.sdk.cdetectorlib;

/**
 * Stand-in for the native detector library's trip trail point (SWIG class, library not
 * available): one location of the trip's trail.
 */
public class CTripTrailPoint {
    private final long timestamp;
    private final double latitude;
    private final double longitude;
    private final int course;
    private final boolean speedLimitPoint;

    public CTripTrailPoint(long timestamp, double latitude, double longitude, int course,
                           boolean speedLimitPoint) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.course = course;
        this.speedLimitPoint = speedLimitPoint;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getCourse() {
        return course;
    }

    public boolean isSpeedLimitPoint() {
        return speedLimitPoint;
    }
}
