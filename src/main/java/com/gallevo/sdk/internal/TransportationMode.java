package com.gallevo.sdk.internal;

/**
 * How the user says a drive was made, in trip feedback.
 */
public enum TransportationMode implements ValueEnum {
    Car(0),
    Bus(1),
    Bicycle(2),
    Flight(3),
    Motorcycle(4),
    NotCar(5),
    OnFoot(6),
    Other(7),
    Train(8),
    Transit(9);

    public final int value;

    TransportationMode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
