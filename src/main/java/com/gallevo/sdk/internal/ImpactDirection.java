package com.gallevo.sdk.internal;

/**
 * Side of the vehicle that took a collision's impact, as stored with collision events.
 */
public enum ImpactDirection implements ValueEnum {
    Unknown(0),
    Front(1),
    Rear(2),
    Broadside(3);

    public final int value;

    ImpactDirection(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * @return the constant with this value, or null if there is none
     */
    public static ImpactDirection findByValue(int value) {
        // Values are unique, so the first match is the only one. An unknown code gives null.
        for (ImpactDirection item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
