package com.gallevo.sdk.internal;

/**
 * Values are given out in declaration order starting at 0 unless a constructor sets them, so
 * reordering the constants changes them.
 */
public enum ResultCode2 {
    OK,
    ERROR;
    
    private final int swigValue;

    private static final class SwigValueCounter {
        private static int nextSwigValue;
    }

    /**
     * Tries direct index lookup first, then a linear search; throws IllegalArgumentException when
     * no constant matches.
     */
    public static ResultCode2 swigToEnum(int i) {
        ResultCode2[] resultCode2Arr = (ResultCode2[]) ResultCode2.class.getEnumConstants();
        if (i < resultCode2Arr.length && i >= 0 && resultCode2Arr[i].swigValue == i) {
            return resultCode2Arr[i];
        }
        for (ResultCode2 resultCode2 : resultCode2Arr) {
            if (resultCode2.swigValue == i) {
                return resultCode2;
            }
        }
        StringBuilder sb = new StringBuilder("No enum ");
        sb.append(ResultCode2.class);
        sb.append(" with value ");
        sb.append(i);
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
     * Later constants continue numbering from i + 1.
     */
    private ResultCode2(int i) {
        this.swigValue = i;
        SwigValueCounter.nextSwigValue = i + 1;
    }

    private ResultCode2(ResultCode2 resultCode2) {
        this.swigValue = resultCode2.swigValue;
        SwigValueCounter.nextSwigValue = this.swigValue + 1;
    }
}
