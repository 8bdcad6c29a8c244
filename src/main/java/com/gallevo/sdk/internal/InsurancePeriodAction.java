package com.gallevo.sdk.internal;

/**
 * Start or end of an insurance period.
 */
public enum InsurancePeriodAction implements ValueEnum {
    Start(0),
    End(1);

    /**
     * This enum has no lookup from a code back to its constant.
     */
    public final int value;

    InsurancePeriodAction(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
