/*
 * Drive state for END_ON_PAUSE, which ignores every incoming event by returning NO_CHANGE. Its
 * work happens in process, which winds down whatever the previous state left running and then
 * releases SDK resources. What is stopped depends on stateContext.state: an active drive is saved
 * with a pause reason, a possible drive is ended as a false detection, and a high-power ready
 * state only stops location updates. Transitions from START, MANUAL_DRIVE, END_ON_PAUSE, END or
 * TEARDOWN are logged as illegal.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.database.GallevoSharedPreferences;

public final class EndOnPauseState extends DriveState {
    public EndOnPauseState(TripStateMachine driveStateMachine) {
        super(TripState.END_ON_PAUSE, driveStateMachine);
        PhysicalActivity.ActivityType.UNKNOWN.getValue();
    }

    @Override
    public final TripState onGps(GPS gps) {
        return DriveStates.NO_CHANGE;
    }

    @Override
    public final TripState onActivity(RecognizedActivity recognizedActivity) {
        return DriveStates.NO_CHANGE;
    }

    @Override
    public final TripState onHighFreqGps(HighFreqGps highFreqGps) {
        return DriveStates.NO_CHANGE;
    }

    @Override
    public final TripState onMotion(Motion motion) {
        return DriveStates.NO_CHANGE;
    }

    @Override
    public final TripState onMessage(String message) {
        return DriveStates.NO_CHANGE;
    }

    @Override
    public final TripState getNextState() {
        return DriveStates.NO_CHANGE;
    }

    @Override
    public final void process(DriveState.StateContext stateContext, TripManager tripManager, Placeholder lock) {
        String reason;
        // waits until the lock is free
        synchronized (lock) {
        }
        // instance may be null; the drive paths check it before reading the pause reason.
        GallevoImpl2 instance = GallevoImpl2.peekInstance();
        // Choosing by the previous state decides which trip data is saved or discarded before
        // tracking stops.
        switch (stateContext.state) {
            case START:
            case MANUAL_DRIVE:
            case END_ON_PAUSE:
            case END:
            case TEARDOWN:
                logIllegalTransition(stateContext.state);
                break;
            // There is no break here, so after refreshTrip the partial trip is saved the same way
            // as an active drive.
            case PARTIAL_TRIP:
                tripManager.refreshTrip();
            case IN_DRIVE:
            case DRIVE_ENDING:
            case DRIVE_ENDING_BY_WALKING:
                // The reason is "BusinessHoursPause" only when an instance exists and the stored
                // pause reason is BusinessHours. A null instance or any other reason gives
                // "EndedOnPause".
                if (instance != null && GallevoSharedPreferences.getInstance(instance.getContext())
                        .getPauseReason() == ReportingMode.BusinessHours) {
                    reason = "BusinessHoursPause";
                } else {
                    reason = "EndedOnPause";
                }
                // The drive is saved before the timer and location updates are stopped.
                tripManager.stopAndSaveActiveDrive(reason);
                tripManager.stopTripTimer();
                tripManager.stopLocationUpdates();
                break;
            case HIGH_POWER_READY_FOR_DRIVE:
                tripManager.stopLocationUpdates();
                break;
            case MAYBE_IN_DRIVE:
                // A possible drive is ended at the current time with the "FalseDetection" reason
                // and is not saved as a drive.
                tripManager.endMaybeInDriveTrip(Clock.currentTimeMillis(), "FalseDetection");
                tripManager.stopTripTimer();
                tripManager.stopLocationUpdates();
                tripManager.getTripLog().stopTagging();
                break;
            default:
                break;
        }
        // Resource release runs for every previous state, including the ones logged as illegal, as
        // long as an instance exists.
        if (instance != null) {
            instance.releaseResources();
            if (instance.isAutoTrackingEnabled()) {
                // Geofencing is disabled and refreshed only when auto-tracking is on.
                instance.getGeofenceManager().setEnabled(false);
                instance.getGeofenceManager().refresh();
            }
        }
    }

    @Override
    protected final TripState onDriveDetectionMode(GallevoDriveDetectionMode gallevoDriveDetectionMode) {
        return DriveStates.NO_CHANGE;
    }
}
