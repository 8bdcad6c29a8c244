package com.gallevo.sdk.internal;

/**
 * Insurance period a drive belongs to.
 */
public enum InsurancePeriod implements ValueEnum {
    Period1(1),
    Period2(2),
    Period3(3);

    public final int value;

    InsurancePeriod(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * @return the constant with this value, or null if there is none
     */
    public static InsurancePeriod findByValue(int value) {
        // Values start at 1, so 0 has no constant and gives null like any other unknown code.
        for (InsurancePeriod item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
