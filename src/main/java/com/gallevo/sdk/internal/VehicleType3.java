/*
 * Numeric codes for travel modes: 0 to 7 run in order, then NotCar is 98 and Other is 99.
 */
package com.gallevo.sdk.internal;

public enum VehicleType3 implements ValueEnum {
    Car(0), Train(1), Bus(2), Bicycle(3), Motorcycle(4), OnFoot(5), Transit(6), Flight(7), NotCar(98), Other(99);
    public final int value;

    VehicleType3(int value) {this.value = value;}

    @Override
    public int getValue() {return value;}

    /**
     * Reverse lookup of the codes; any other number, such as 8 or -1, returns null rather than
     * throwing.
     */
    public static VehicleType3 findByValue(int value) { switch (value) {
        case 0: return Car;
        case 1: return Train;
        case 2: return Bus;
        case 3: return Bicycle;
        case 4: return Motorcycle;
        case 5: return OnFoot;
        case 6: return Transit;
        case 7: return Flight;
        case 98: return NotCar;
        case 99: return Other;
        default: return null;
    } }
}
