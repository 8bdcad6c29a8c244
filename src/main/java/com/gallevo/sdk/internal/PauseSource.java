package com.gallevo.sdk.internal;

/**
 * Who paused automatic trip tracking.
 */
public enum PauseSource implements ValueEnum {
    Manual(0),
    Auto(1),
    Teardown(2);

    public final int value;

    PauseSource(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
