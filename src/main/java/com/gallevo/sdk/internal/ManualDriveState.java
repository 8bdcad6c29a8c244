/*
 * Handles the state in which a drive was started by hand. On entry, process starts, resumes or
 * restarts the active drive depending on the state held in the context. While in this state, every
 * data point and detection mode change leaves the state unchanged. Only the first GPS point after
 * entry is recorded with TripManager. Leaving goes to END with the ManualStop end reason.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

/**
 * State in which a drive was manually started. Incoming data points do not move this drive to
 * another state; it ends through a manual stop.
 */
final class ManualDriveState extends DriveState {
    private TripManager hub;
    /**
     * True until one GPS point has been recorded; it is cleared on resuming a partial trip, so no
     * point is recorded in that case.
     */
    private boolean firstGps = true;
    private String trackingId;

    public ManualDriveState(String trackingId, TripStateMachine tripStateMachine, TripManager hub) {
        super(TripState.MANUAL_DRIVE, tripStateMachine);
        PhysicalActivity.ActivityType.VEHICLE.getValue();
        this.trackingId = trackingId;
        this.hub = hub;
    }

    @Override
    public TripState onGps(GPS gps) {
        if (firstGps) {
            hub.recordGps(gps);
            firstGps = false;
        }
        return DriveStates.noChange;
    }

    @Override
    public TripState onActivity(RecognizedActivity recognizedActivity) {
        return DriveStates.noChange;
    }

    @Override
    public TripState onHighFreqGps(HighFreqGps highFreqGps) {
        return DriveStates.noChange;
    }

    @Override
    public TripState onMotion(Motion motion) {
        return DriveStates.noChange;
    }

    @Override
    public TripState onMessage(String message) {
        GallevoLogger.debugTagged(
                "ManualDriveState",
                "processStartOfManualDrive",
                "Manual trip with tracking Id " + message + " already in progress",
                new Object[0]);
        return TripState.MANUAL_DRIVE;
    }

    @Override
    public TripState getNextState() {
        // Writes the end reason into the shared context log before returning END, so whatever
        // handles END reads ManualStop.
        this.context.log.setTripEndReason("ManualStop");
        return TripState.END;
    }

    @Override
    public void process(
            DriveState.StateContext stateContext, TripManager tripManager, Placeholder placeholder) {
        TripState currentState = stateContext.state;
        switch (currentState) {

            case START:
            case HIGH_POWER_READY_FOR_DRIVE:
                tripManager.startNewActiveDrive(trackingId, null, TripStartReason.Manual);
                return;

            case PARTIAL_TRIP:
                tripManager.resumeActiveDrive();
                firstGps = false;
                return;

            case MAYBE_IN_DRIVE:
                // The unconfirmed drive is closed first, at the current time with the ManualStart
                // reason, and then the new manual drive begins.
                tripManager.endMaybeInDriveTrip(Clock.currentTimeMillis(),
                        "ManualStart");
                tripManager.startNewActiveDrive(trackingId, null, TripStartReason.Manual);
                return;

            case IN_DRIVE:
            case DRIVE_ENDING:
            case DRIVE_ENDING_BY_WALKING:
                // The running drive is saved with the end reason already in the log before the
                // manual drive replaces it.
                tripManager.stopAndSaveActiveDrive(stateContext.log.getTripEndReason());
                // Blocks until no other thread holds the placeholder lock, then releases it at
                // once, before the new drive starts.
                synchronized (placeholder) {}
                tripManager.startNewActiveDrive(trackingId, null, TripStartReason.Manual);
                return;

            case END_ON_PAUSE:
            case END:
            case TEARDOWN:
                // These states cannot lead into a manual drive, so the attempt is logged and
                // nothing starts.
                logIllegalTransition(currentState);
                return;
            default:
                return;

        }
    }

    @Override
    protected TripState onDriveDetectionMode(GallevoDriveDetectionMode driveDetectionMode) {
        return DriveStates.noChange;
    }
}
