package com.gallevo.sdk;

/**
 * Type of vehicle the driver uses. The values match the SDK's internal vehicle types.
 */
public enum GallevoVehicleType {
    /**
     * Values start at 1, not 0, and unlike GallevoRegion there is no fromValue.
     */
    CAR(1),
    MOTORCYCLE(2);

    private final int value;

    GallevoVehicleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
