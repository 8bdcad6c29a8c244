package com.gallevo.sdk.internal;

/**
 * State of the device's location service.
 */
public enum LocationServiceState implements ValueEnum {
    On(0),
    Off(1),
    HighAccuracyOff(2);

    /**
     * Codes 0 to 2 follow the constant order, with 0 for On. There is no reverse lookup.
     */
    public final int value;

    LocationServiceState(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
