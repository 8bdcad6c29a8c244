package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.VehicleType2;

/**
 * Stand-in for the native detector library's trip summary given to the scorer (SWIG class,
 * library not available).
 */
public class CTripInfo {
    String countryCode = "";
    double distanceMeters;
    long nonIdleTimeMillis;
    short leftTurns;
    short rightTurns;
    VehicleType2 vehicleType = VehicleType2.CAR;

    /** Sets the country code. */
    public void a(String countryCode) {
        this.countryCode = countryCode;
    }

    /** Sets the distance in meters. */
    public void a(double distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    /** Sets the moving time in milliseconds. */
    public void a(long nonIdleTimeMillis) {
        this.nonIdleTimeMillis = nonIdleTimeMillis;
    }

    /** Sets the number of left turns. */
    public void a(short leftTurns) {
        this.leftTurns = leftTurns;
    }

    /** Sets the number of right turns. */
    public void b(short rightTurns) {
        this.rightTurns = rightTurns;
    }

    /** Sets the vehicle type. */
    public void a(VehicleType2 vehicleType) {
        this.vehicleType = vehicleType;
    }
}
