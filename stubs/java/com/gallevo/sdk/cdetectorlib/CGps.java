package com.gallevo.sdk.cdetectorlib;

/**
 * Stand-in for the native detector library's GPS sample (SWIG class, library not available).
 */
public class CGps {
    final double latitude;
    final double longitude;
    final int horizontalAccuracy;
    final double speed;
    final int heading;
    final int altitude;
    final int altitudeVerticalAccuracy;
    final int headingVerticalAccuracy;
    final long timestamp;
    final double averagedSpeed;

    public CGps(double latitude, double longitude, int horizontalAccuracy, double speed, int heading,
                int altitude, int altitudeVerticalAccuracy, int headingVerticalAccuracy,
                long timestamp, double averagedSpeed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.speed = speed;
        this.heading = heading;
        this.altitude = altitude;
        this.altitudeVerticalAccuracy = altitudeVerticalAccuracy;
        this.headingVerticalAccuracy = headingVerticalAccuracy;
        this.timestamp = timestamp;
        this.averagedSpeed = averagedSpeed;
    }
}
