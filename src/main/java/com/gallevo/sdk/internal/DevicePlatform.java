package com.gallevo.sdk.internal;

/**
 * Platform codes as numbered on the wire.
 */
public enum DevicePlatform implements ValueEnum {
    ios(1),
    android(2);

    public final int value;

    private DevicePlatform(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Find the enum for a value.
     *
     * @param value The wire value
     * @return The matching enum instance or null if there isn't one for the value.
     */
    public static DevicePlatform findByValue(int value) {
        // Unknown numbers give null rather than throwing, so readers can ignore new platforms.
        switch (value) {
            case 1: return ios;
            case 2: return android;
            default: return null;
        }
    }
}
