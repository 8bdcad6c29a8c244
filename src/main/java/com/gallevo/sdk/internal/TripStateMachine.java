/*
 * Runs trip detection as a state machine whose current DriveState decides, for each incoming
 * activity, GPS fix, motion sample, high-frequency fix, detection mode change, manual-drive
 * request or timeout, which TripState comes next. start must be called first: until then the
 * process methods only log, and afterwards switchState swaps in a new state object, lets old and
 * new states exchange contexts and broadcasts the pair locally. A local LOCATION_UNAVAILABLE
 * broadcast moves a started machine to END. Most public entry points synchronize on this instance,
 * so transitions run one at a time.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.manager.TripProcessor;

public final class TripStateMachine {
    /**
     * Set by start and cleared by stop and teardown; gates most inputs and the location receiver.
     */
    private boolean started = false;
    private Context context;
    GatedBroadcastReceiver locationReceiver;
    public DriveState currentState;
    private TripManager dataSource;
    /**
     * One Placeholder shared by every state's process call for the life of this machine.
     */
    Placeholder stateData;
    GallevoDriveDetectionMode detectionMode;
    private ActivityChange detectionParams;
    public TripProcessor sdkManager;
    private DriveConstants helper;

    public TripStateMachine(GallevoDriveDetectionMode initialDetectionMode, TripManager dataSource, TaskScheduler scheduler, TripProcessor manager, Context context) {
        this.dataSource = dataSource;
        this.stateData = new Placeholder();
        this.detectionMode = initialDetectionMode;
        this.sdkManager = manager;
        this.context = context;
        this.helper = new DriveConstants();
        // The receiver is registered here, before start, but ignores broadcasts until started is
        // true.
        registerLocationReceiver(context);
    }

    public final Long getDriveStartTime() {
        // Not synchronized; gives the maybe-trip start time only while in MAYBE_IN_DRIVE, and null
        // in any other state or when not started.
        TripState state = this.started ? this.currentState.context.state : null;
        if (state == TripState.MAYBE_IN_DRIVE) {
            return this.currentState.context.log.getMaybeTripStartTimestamp();
        }
        return null;
    }

    public final boolean processTripTimeout() {
        boolean processed;
        synchronized (this) {
            if (this.started) {
                switchState(this.currentState.handleMaxTripTime(), null);
                // Reports true whenever the state after handling the timeout is END, and false
                // otherwise.
                if (this.currentState.context.state == TripState.END) {
                    processed = true;
                } else {
                    processed = false;
                }
            } else {
                GallevoLogger.debugTagged("TripStateMachine", "processTripTimeout", "TripStateMachine not started. Could not process the timed out trip.", new Object[0]);
                processed = false;
            }
        }
        return processed;
    }

    public final synchronized void stop() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
        // After this the receiver is gone for good, since start does not register a new one.
        this.locationReceiver.unregister(broadcastManager);
        this.locationReceiver = null;
        this.started = false;
    }

    public final synchronized void stopManualDrive() {
        if (this.started) {
            switchState(this.currentState.getNextState(), null);
        } else {
            GallevoLogger.debugTagged("TripStateMachine", "stopManualDrive", "TripStateMachine not started", new Object[0]);
        }
    }

    public final synchronized void teardown() {
        // The TEARDOWN transition runs before unregistering, and does nothing if start was never
        // called because there is no current state.
        switchState(TripState.TEARDOWN, null);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
        this.locationReceiver.unregister(broadcastManager);
        this.locationReceiver = null;
        this.started = false;
    }

    private void registerLocationReceiver(Context context) {
        this.locationReceiver = new GatedBroadcastReceiver() {
            @Override
            public final void handleIntent(Context receiverContext, Intent intent) {
                if (TripStateMachine.this.started) {
                    // Forces END whatever the current state would choose; transitionTo takes the
                    // instance lock.
                    TripStateMachine.this.transitionTo(TripState.END);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevo.sdk.LOCATION_UNAVAILABLE");
        this.locationReceiver.register(LocalBroadcastManager.getInstance(context), intentFilter);
    }

    /**
     * Does nothing when nextState is null, when there is no current state or when the state would
     * not change, so a handler returning its own state is a no-op. Otherwise the new state is
     * created first, the old state's enter receives the new context, the new state's process
     * receives the old context and the shared stateData, and only then is the StatePair broadcast.
     */
    private void switchState(TripState nextState, String message) {
        if (nextState != null) {
            DriveState oldState = this.currentState;
            if (oldState != null) {
                TripState oldUserState = oldState.context.state;
                if (oldUserState != null && oldUserState != nextState) {
                    GallevoLogger.debugTagged("TripStateMachine", "switchUserState", Strings.startBuilder("TRIP_STATE_CHANGE UserState changing from ").append(oldState.context.state.name()).append(" to ").append(nextState.name()).toString(), new Object[0]);
                    // message only matters for MANUAL_DRIVE, whose constructor takes it as the
                    // reason.
                    this.currentState = createState(nextState, message);
                    oldState.enter(this.currentState.context, this.dataSource);
                    this.currentState.process(oldState.context, this.dataSource, this.stateData);
                    StatePair statePair = new StatePair(oldState.context.state, this.currentState.context.state);
                    Intent intent = new Intent();
                    intent.setAction("trip_state_machine_transition_event");
                    intent.putExtra("trip_state_machine_transition_event", statePair);
                    LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
                }
            }
        }
    }

    public final synchronized void start(TripState startState, String message, ActivityChange params) {
        // A fresh START context stands in for the previous state and records the source code of
        // params as the trip start reason.
        DriveState.StateContext fromContext = new DriveState.StateContext();
        fromContext.state = TripState.START;
        fromContext.log.setTripStartReason(params.getSource().value);
        GallevoLogger.debugTagged("TripStateMachine", "start", "TRIP_STATE_CHANGE UserState starting with %s", new Object[]{startState.name()});
        // Stored before createState because MAYBE_IN_DRIVE is built with these params.
        this.detectionParams = params;
        this.currentState = createState(startState, message);
        // Unlike switchState, start calls no enter on a previous state and broadcasts nothing.
        this.currentState.process(fromContext, this.dataSource, this.stateData);
        this.started = true;
    }

    public final synchronized void processRecognizedActivity(RecognizedActivity recognizedActivity) {
        if (!this.started) {
            GallevoLogger.debugTagged("TripStateMachine", "processRecognizedActivity", "TripStateMachine not started", new Object[0]);
        } else if (Clock.currentTimeMillis() - recognizedActivity.generatedAtTimestamp > 120000L) {
        } else {
            switchState(this.currentState.onActivity(recognizedActivity), null);
        }
    }

    public final synchronized void processGps(GPS gps) {
        if (!this.started) {
            GallevoLogger.debugTagged("TripStateMachine", "processGPS", "TripStateMachine not started", new Object[0]);
        } else {
            switchState(this.currentState.onGps(gps), null);
        }
    }

    public final synchronized void processMotion(Motion motion) {
        if (!this.started) {
            GallevoLogger.debugTagged("TripStateMachine", "processMotion", "TripStateMachine not started", new Object[0]);
        } else {
            switchState(this.currentState.onMotion(motion), null);
        }
    }

    public final synchronized void processHighFreqGps(HighFreqGps highFreqGps) {
        if (!this.started) {
            GallevoLogger.debugTagged("TripStateMachine", "processHighFreqGPS", "TripStateMachine not started", new Object[0]);
        } else {
            switchState(this.currentState.onHighFreqGps(highFreqGps), null);
        }
    }

    public final synchronized void setDetectionMode(GallevoDriveDetectionMode newDetectionMode) {
        // A change made before start is ignored and detectionMode is left as it was.
        if (newDetectionMode != this.detectionMode) {
            if (this.started) {
                this.detectionMode = newDetectionMode;
                switchState(this.currentState.onDriveDetectionMode(this.currentState.handler.detectionMode), null);
            }
        }
    }

    public final synchronized void startManualDrive(String reason) {
        if (!this.started) {
            GallevoLogger.debugTagged("TripStateMachine", "startManualDrive", "TripStateMachine not started", new Object[0]);
        } else {
            // reason goes both to onMessage and, as message, to createState for a manual drive.
            switchState(this.currentState.onMessage(reason), reason);
        }
    }

    /**
     * Unlike the process methods this does not check started.
     */
    public final synchronized void transitionTo(TripState state) {
        switchState(state, null);
    }

    public final void requireHelper() {
        this.helper.getClass();
    }

    private DriveState createState(TripState state, String reason) {
        // START has no case and, like any unlisted value, reaches the default branch, which
        // returns null.
        switch (state) {
            case PARTIAL_TRIP:
                return new PartialTripState(this);
            case MAYBE_IN_DRIVE:
                return new MaybeInDriveState(this, this.context, this.detectionParams, this.dataSource);
            case HIGH_POWER_READY_FOR_DRIVE:
                return new HighPowerReadyForDriveState(this);
            case IN_DRIVE:
                return new InDriveState(this);
            case DRIVE_ENDING_BY_WALKING:
                return new DriveEndingByWalkingState(this);
            case DRIVE_ENDING:
                return new DriveEndingState(this);
            case MANUAL_DRIVE:
                return new ManualDriveState(reason, this, this.dataSource);
            case END_ON_PAUSE:
                return new EndOnPauseState(this);
            case END:
                return new EndState(this);
            case TEARDOWN:
                return new TeardownState(this);
            default:
                new IllegalStateException(Strings.startBuilder("Cannot transition to state: ").append(state.name()).toString());
                return null;
        }
    }
}
