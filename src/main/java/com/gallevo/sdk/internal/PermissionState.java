package com.gallevo.sdk.internal;

/**
 * State of a permission, as reported in health snapshots.
 */
public enum PermissionState implements ValueEnum {
    Always(0),
    WhileUsing(1),
    Deny(2);

    public final int value;

    PermissionState(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
