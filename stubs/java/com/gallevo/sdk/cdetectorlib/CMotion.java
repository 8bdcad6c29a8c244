package com.gallevo.sdk.cdetectorlib;

/**
 * Stand-in for the native detector library's motion sample (SWIG class, library not available).
 */
public class CMotion {
    final double accelerationX;
    final double accelerationY;
    final double accelerationZ;
    final double gyroscopeX;
    final double gyroscopeY;
    final double gyroscopeZ;
    final double roll;
    final double pitch;
    final double yaw;
    final boolean nearPhone;
    final long timestamp;

    public CMotion(double accelerationX, double accelerationY, double accelerationZ,
                   double gyroscopeX, double gyroscopeY, double gyroscopeZ,
                   double roll, double pitch, double yaw, boolean nearPhone, long timestamp) {
        this.accelerationX = accelerationX;
        this.accelerationY = accelerationY;
        this.accelerationZ = accelerationZ;
        this.gyroscopeX = gyroscopeX;
        this.gyroscopeY = gyroscopeY;
        this.gyroscopeZ = gyroscopeZ;
        this.roll = roll;
        this.pitch = pitch;
        this.yaw = yaw;
        this.nearPhone = nearPhone;
        this.timestamp = timestamp;
    }
}
