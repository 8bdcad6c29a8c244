package com.gallevo.sdk.internal;

/**
 * Whether battery optimization applies to the app.
 */
public enum BatteryOptimizationStatus implements ValueEnum {
    Enabled(0),
    Disabled(1),
    Unknown(2);

    /**
     * The code kept with the status. There is no lookup from code back to constant here.
     */
    public final int value;

    BatteryOptimizationStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
