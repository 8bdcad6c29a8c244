package com.gallevo.sdk.internal;

/**
 * Vehicle type of a driver or trip.
 */
public enum VehicleType implements ValueEnum {
    Unknown(0),
    Car(1),
    Motorcycle(2);

    public final int value;

    VehicleType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * @return the constant with this value, or null if there is none
     */
    public static VehicleType findByValue(int value) {
        for (VehicleType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
