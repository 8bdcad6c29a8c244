/*
 * Base for the states of a trip state machine. Each subclass reacts to activity, GPS,
 * high-frequency GPS, motion, message and detection-mode events by returning the TripState to move
 * to, and does its per-state work in process. Every instance owns a StateContext, which holds its
 * TripState and a TripStartState log record, and keeps the TripStateMachine passed at
 * construction.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public abstract class DriveState {
    protected StateContext context;
    protected static final TripState NO_TRANSITION = DriveStates.NO_CHANGE;
    protected final TripStateMachine handler;

    /**
     * Mutable holder used by one state's handlers; log collects trip details such as the end
     * reason.
     */
    public static final class StateContext {
        public TripState state;
        public TripStartState log = new TripStartState();
    }

    public void enter(StateContext stateContext, TripManager tripManager) {
    }

    public abstract TripState getNextState();

    public abstract void process(StateContext stateContext, TripManager tripManager, Placeholder lock);

    public DriveState(TripState tripState, TripStateMachine tripStateMachine) {
        // Each state instance gets a fresh context, so log records are not shared between
        // instances.
        this.context = new StateContext();
        this.context.state = tripState;
        this.handler = tripStateMachine;
    }

    protected final long activityTimestamp(RecognizedActivity recognizedActivity) {
        return recognizedActivity.generatedAtTimestamp;
    }

    public abstract TripState onActivity(RecognizedActivity recognizedActivity);

    protected abstract TripState onDriveDetectionMode(GallevoDriveDetectionMode gallevoDriveDetectionMode);

    public abstract TripState onGps(GPS gps);

    public abstract TripState onHighFreqGps(HighFreqGps highFreqGps);

    public abstract TripState onMotion(Motion motion);

    public abstract TripState onMessage(String message);

    /**
     * Shared default for reaching the trip time limit: it records the reason in the log and
     * returns END; subclasses may override it.
     */
    public TripState handleMaxTripTime() {
        this.context.log.setTripEndReason("MaxTripTime");
        return TripState.END;
    }

    protected final void logIllegalTransition(TripState tripState) {
        // Builds a message from the current state's name and the other state's name.
        new IllegalStateException(Strings.startBuilder("Illegal TSM state ").append(this.context.state.name()).append(" from ").append(tripState.name()).toString());
    }

    protected final void logIllegalState(String message) {
        new IllegalStateException(Strings.startBuilder("Illegal state ").append(this.context.state.name()).append(" msg: ").append(message).toString());
    }
}
