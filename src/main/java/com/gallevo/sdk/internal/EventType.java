/*
 * Lists detector event kinds, each with an integer swigValue that swigToEnum maps back to its
 * constant. Every constant here uses the no-argument constructor, so values follow declaration
 * order: Unknown is 0 and PassiveDistraction is 12.
 */
package com.gallevo.sdk.internal;

public enum EventType {
    Unknown,
    AggressiveAcceleration,
    DeviceInMount,
    HardBrake,
    OverSpeeding,
    PhoneUse,
    Collision,
    NearCollision,
    HardTurn,
    PhoneTap,
    StopSignViolation,
    HandsFreePhoneCall,
    PassiveDistraction;

    public final int swigValue() {
        return swigValue;
    }

    public static EventType swigToEnum(int swigValue) {
        EventType[] swigValues = EventType.class.getEnumConstants();
        // When the value equals a constant's position, the array lookup answers without a scan;
        // otherwise every constant is checked before an IllegalArgumentException is thrown.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (EventType swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + EventType.class + " with value " + swigValue);
    }

    private EventType() {
        // The counter lives in the nested SwigNext class because an enum constructor may not read
        // its own enum's non-constant static fields.
        this.swigValue = SwigNext.next++;
    }

    private EventType(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue+1;
    }

    private EventType(EventType swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static final class SwigNext {
        private static int next = 0;
    }
}
