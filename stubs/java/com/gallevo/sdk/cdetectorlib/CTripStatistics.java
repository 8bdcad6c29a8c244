package com.gallevo.sdk.cdetectorlib;

/**
 * Stand-in for the native detector library's trip statistics (SWIG class, library not
 * available): moving time and the share of it the phone spent mounted.
 */
public class CTripStatistics {
    private final long nonIdleTimeMillis;
    private final double mountFraction;

    CTripStatistics(long nonIdleTimeMillis, double mountFraction) {
        this.nonIdleTimeMillis = nonIdleTimeMillis;
        this.mountFraction = mountFraction;
    }

    public long getNonIdleTimeMillis() {
        return nonIdleTimeMillis;
    }

    public double getMountFraction() {
        return mountFraction;
    }
}
