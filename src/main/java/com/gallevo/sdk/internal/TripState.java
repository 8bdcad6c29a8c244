/*
 * Lists the states TripStateMachine moves a trip through, from START to TEARDOWN.
 */
package com.gallevo.sdk.internal;

public enum TripState {
    START,
    PARTIAL_TRIP,
    MAYBE_IN_DRIVE,
    HIGH_POWER_READY_FOR_DRIVE,
    IN_DRIVE,
    DRIVE_ENDING,
    DRIVE_ENDING_BY_WALKING,
    MANUAL_DRIVE,
    END,
    END_ON_PAUSE,
    TEARDOWN
}
