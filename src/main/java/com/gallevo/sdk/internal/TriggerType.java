package com.gallevo.sdk.internal;

/**
 * What made the SDK send a health snapshot.
 */
public enum TriggerType implements ValueEnum {
    SdkSetup(0),
    Teardown(1),
    PermissionUpdate(2),
    ActivityRecognition(3),
    GeofenceBreach(4),
    PeriodicJob(5);

    public final int value;

    TriggerType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
