/*
 * Maps integer codes to constants, with NA as -1 and ONE to FIVE as 1 to 5. Each constant here
 * passes its code explicitly, so the counter only matters for the other constructors.
 */
package com.gallevo.sdk.internal;

public enum SwigEnum {
    NA(-1),
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5);
    /**
     * Tries the value as an index first, then falls back to a linear search. For 3, index 3 holds
     * FOUR, so the search runs and finds THREE; for 0, nothing matches and the method throws.
     */
    public static SwigEnum swigToEnum(int swigValue) {
        SwigEnum[] swigValues = SwigEnum.class.getEnumConstants();
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (SwigEnum swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + SwigEnum.class + " with value " + swigValue);
    }

    private static final class SwigEnumCounter {private static int nextSwigValue = 0;}

    public final int swigValue() {return swigValue;}

    private final int swigValue;

    SwigEnum() {
        this.swigValue = SwigEnumCounter.nextSwigValue++;
    }

    SwigEnum(int swigValue) {
        this.swigValue = swigValue;
        SwigEnumCounter.nextSwigValue = swigValue + 1;
    }

    SwigEnum(SwigEnum swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigEnumCounter.nextSwigValue = this.swigValue + 1;
    }
}
