package com.gallevo.sdk.cdetectorlib;

/**
 * Stand-in for the native detector library's description of the phone's sensors (SWIG class,
 * library not available).
 */
public class CSensors {
    private boolean hasAccelerometer;
    private boolean hasGps;
    private boolean hasGravity;
    private boolean hasGyroscope;
    private boolean hasMagnetometer;
    private boolean hasProximity;

    public void setHasAccelerometer(boolean value) {
        hasAccelerometer = value;
    }

    public void setHasGps(boolean value) {
        hasGps = value;
    }

    public void setHasGravity(boolean value) {
        hasGravity = value;
    }

    public void setHasGyroscope(boolean value) {
        hasGyroscope = value;
    }

    public void setHasMagnetometer(boolean value) {
        hasMagnetometer = value;
    }

    public void setHasProximity(boolean value) {
        hasProximity = value;
    }

    boolean hasAccelerometer() {
        return hasAccelerometer;
    }
}
