package com.gallevo.sdk.internal;

/**
 * Severity of a collision, as stored with collision events.
 */
public enum CollisionSeverity implements ValueEnum {
    Unknown(0),
    Low(1),
    High(2);

    public final int value;

    CollisionSeverity(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * @return the constant with this value, or null if there is none
     */
    public static CollisionSeverity findByValue(int value) {
        // Linear search over the three constants. A code such as -1 or 3 gives null.
        for (CollisionSeverity item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
