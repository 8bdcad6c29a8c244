package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.DetectorVehicleType;

/**
 * Stand-in for the native detector library's trip summary given to the scorer (SWIG class,
 * library not available); the stand-in scorer reads only the distance.
 */
public class CTripInfo {
    double distanceMeters;

    /** Sets the country code. */
    public void a(String countryCode) {
    }

    /** Sets the distance in meters. */
    public void a(double distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    /** Sets the moving time in milliseconds. */
    public void a(long nonIdleTimeMillis) {
    }

    /** Sets the number of left turns. */
    public void a(short leftTurns) {
    }

    /** Sets the number of right turns. */
    public void b(short rightTurns) {
    }

    /** Sets the vehicle type. */
    public void a(DetectorVehicleType vehicleType) {
    }
}
