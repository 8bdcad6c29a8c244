package com.gallevo.sdk.internal;

/**
 * Whether the user says they drove or rode along, in trip feedback.
 */
public enum TravelerMode implements ValueEnum {
    Driver(0),
    Passenger(1);

    public final int value;

    TravelerMode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
