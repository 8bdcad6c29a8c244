/*
 * Pairs two resolvability states with the int codes 0 and 1, and converts a code back to its
 * constant.
 */
package com.gallevo.sdk.internal;

public enum Resolvability implements ValueEnum {
    Unresolvable(0),
    Resolvable(1);
    
    public final int value;

    private Resolvability(int value) {
        this.value = value;
    }

    /**
     * Any code other than 0 or 1 returns null, so callers must check the result.
     */
    public static Resolvability findByValue(int value) {
        if (value == 0) {
            return Unresolvable;
        }
        if (value != 1) {
            return null;
        }
        return Resolvable;
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
