/*
 * An enum whose numeric value is kept apart from its ordinal. Both constants use the no-argument
 * constructor, so OK gets 0 and ERROR gets 1, and swigToEnum maps a value back to its constant.
 */
package com.gallevo.sdk.internal;

public enum ResultCode2 {
    OK,
    ERROR;
    
    private final int swigValue;

    /**
     * The counter lives in a nested class because an enum constructor may not refer to the enum's
     * own static fields.
     */
    private static final class SwigValueCounter {
        private static int nextSwigValue;
    }

    public static ResultCode2 swigToEnum(int swigValue) {
        ResultCode2[] swigValues = ResultCode2.class.getEnumConstants();
        // The fast path works when the value equals the constant's position. Otherwise the method
        // scans all constants and throws for a value such as -1 or 2.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
            return swigValues[swigValue];
        }
        for (ResultCode2 swigEnum : swigValues) {
            if (swigEnum.swigValue == swigValue) {
                return swigEnum;
            }
        }
        StringBuilder sb = new StringBuilder("No enum ");
        sb.append(ResultCode2.class);
        sb.append(" with value ");
        sb.append(swigValue);
        throw new IllegalArgumentException(sb.toString());
    }

    public final int swigValue() {
        return this.swigValue;
    }

    private ResultCode2() {
        this.swigValue = SwigValueCounter.nextSwigValue;
        SwigValueCounter.nextSwigValue++;
    }

    /**
     * Later constants continue numbering from swigValue + 1.
     */
    private ResultCode2(int swigValue) {
        this.swigValue = swigValue;
        SwigValueCounter.nextSwigValue = swigValue + 1;
    }

    private ResultCode2(ResultCode2 swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigValueCounter.nextSwigValue = this.swigValue + 1;
    }
}
