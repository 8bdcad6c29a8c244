package com.gallevo.sdk.internal;

/**
 * Transport modes, each with its fixed integer code.
 */
public enum TripType implements ValueEnum {
    Invalid(-1),
    Drive(0),
    Driver(1),
    Passenger(2),
    Bicycle(3),
    Transit(4),
    HighSpeedVehicle(5),
    Motorcycle(6),
    Bus(7),
    OffRoad(8),
    NotCar(9),
    Other(10),
    ;

    public final int value;

    TripType(int i) {
        this.value = i;
    }

    /**
     * Maps a code to its mode; -1 gives Invalid, and codes outside -1 to 10 give null.
     */
    public static TripType findByValue(int i) {
        if (i == -1) {
            return Invalid;
        }
        if (i == 0) {
            return Drive;
        }
        if (i == 1) {
            return Driver;
        }
        if (i == 2) {
            return Passenger;
        }
        if (i == 3) {
            return Bicycle;
        }
        if (i == 4) {
            return Transit;
        }
        if (i == 5) {
            return HighSpeedVehicle;
        }
        if (i == 6) {
            return Motorcycle;
        }
        if (i == 7) {
            return Bus;
        }
        if (i == 8) {
            return OffRoad;
        }
        if (i == 9) {
            return NotCar;
        }
        if (i != 10) {
            return null;
        }
        return Other;
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
