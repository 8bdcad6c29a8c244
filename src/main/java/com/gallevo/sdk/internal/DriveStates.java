package com.gallevo.sdk.internal;

/**
 * Results of a drive state's handlers that keep the trip state machine in its current state:
 * {@link TripStateMachine} ignores a null next state.
 */
final class DriveStates {
    /**
     * All five names hold null, so each equals NO_CHANGE and == compares them alike.
     */
    static final TripState NO_CHANGE = null;
    static final TripState CONTINUE = NO_CHANGE;
    static final TripState STAY = NO_CHANGE;
    static final TripState noChange = NO_CHANGE;
    static final TripState noTransition = NO_CHANGE;

    private DriveStates() {}
}
