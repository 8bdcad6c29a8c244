package com.gallevo.sdk.cdetectorlib;

/**
 * Stand-in for the native detector library's result of a replay analysis (SWIG class, library
 * not available): a fraction of the trip's distance, negative when the analysis was not made.
 */
public class CPgrResult {
    private final double fraction;

    CPgrResult(double fraction) {
        this.fraction = fraction;
    }

    public double getFraction() {
        return fraction;
    }
}
