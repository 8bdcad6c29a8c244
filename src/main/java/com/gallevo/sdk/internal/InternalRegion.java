/*
 * Maps two regions to fixed ints. findByValue reverses getValue and returns null for any int other
 * than 0 or 1.
 */
package com.gallevo.sdk.internal;

public enum InternalRegion implements ValueEnum {
    US(0),
    EU(1);
    
    public final int value;

    @Override
    public int getValue() {
        return this.value;
    }

    private InternalRegion(int value) {
        this.value = value;
    }

    public static InternalRegion findByValue(int value) {
        if (value == 0) {
            return US;
        }
        if (value != 1) {
            return null;
        }
        return EU;
    }
}
