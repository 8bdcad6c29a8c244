/*
 * Names where a location event came from and ties each to a fixed integer code, with findByValue
 * giving the reverse lookup.
 */
package com.gallevo.sdk.internal;

public enum LocationEventSource implements ValueEnum {
    LocationManager(0),
    CollisionCallbackDelay(1);
    
    public final int value;

    private LocationEventSource(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return this.value;
    }

    public static LocationEventSource findByValue(int value) {
        switch (value) {
            case 0:
                return LocationManager;
            case 1:
                return CollisionCallbackDelay;
            // Unknown codes yield null.
            default:
                return null;
        }
    }
}
