/*
 * Holds the trip state machine state for an active drive, turning motion, GPS, activity and
 * detection-mode events into the next trip state. Each motion or GPS event first runs the shared
 * TripValidator checks, which can end the trip or move it to walking-based ending. GPS fixes at
 * driving speed refresh lastGpsTimestamp, and motion events end the drive when more than 300 s
 * have passed since that refresh. process runs the entry work that depends on the previous state,
 * such as starting, resuming or refusing the transition. It sets end reasons on the context log
 * before returning the END state.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public final class InDriveState extends DriveState {

    /**
     * Initialised at construction, so the 300 s motion timeout counts from entering the state
     * until the first driving-speed fix arrives.
     */
    private long lastGpsTimestamp = Clock.currentTimeMillis();

    public InDriveState(TripStateMachine context) {
        super(TripState.IN_DRIVE, context);
    }

    @Override
    public TripState onMessage(String message) {
        // Any message, whatever its content, switches to a manual drive.
        this.context.log.setTripEndReason("ManualStart");
        return TripState.MANUAL_DRIVE;
    }

    @Override
    public TripState onMotion(Motion motion) {
        // The validator checks run in a fixed order: invalid trip, then low displacement, then
        // walking, so an invalid trip wins even when walking is also detected.
        if (!TripValidator.INSTANCE.isValidTrip()) {
            this.context.log.setTripEndReason("InvalidTrip");
            return TripState.END;
        }
        if (TripValidator.INSTANCE.isLowDisplacement()) {
            this.context.log.setTripEndReason("LowDisplacement");
            return TripState.END;
        }
        if (TripValidator.INSTANCE.isWalking()) {
            return TripState.DRIVE_ENDING_BY_WALKING;
        }
        // Both timestamps are truncated to whole seconds before subtracting; with a motion at
        // 1,000,400,000 and a last fix at 1,000,000,000 the difference is 400, which passes 300
        // and ends the drive.
        long timeDiff = (motion.timestamp / 1000) - (lastGpsTimestamp / 1000);
        // The validator is updated before the timeout test, so it also advances on the event that
        // ends the drive.
        TripValidator.update();
        if (timeDiff > 300) {
            this.context.log.setTripEndReason("DriveTimeout");
            return TripState.END;
        }
        return DriveStates.CONTINUE;
    }

    @Override
    public TripState onHighFreqGps(HighFreqGps highFreqGps) {
        // High-frequency GPS does not affect the state or the timeout.
        return DriveStates.CONTINUE;
    }

    /**
     * Gets the next state of this {@link DriveState}. Always returns {@code DriveStates#CONTINUE}.
     */
    @Override
    public TripState getNextState() {
        return DriveStates.CONTINUE;
    }

    /**
     * Ends the trip if it is not a valid trip or has low displacement, and returns
     * {@link TripState#DRIVE_ENDING_BY_WALKING} when walking is detected. Otherwise, if the
     * speed of the gps is in the driving range, sets {@link InDriveState#lastGpsTimestamp} to
     * its timestamp.
     */
    @Override
    public TripState onGps(GPS gps) {
        if (!TripValidator.INSTANCE.isValidTrip()) {
            this.context.log.setTripEndReason("InvalidTrip");
            return TripState.END;
        }

        if (TripValidator.INSTANCE.isLowDisplacement()) {
            this.context.log.setTripEndReason("LowDisplacement");
            return TripState.END;
        }

        if (TripValidator.INSTANCE.isWalking()) {
            return TripState.DRIVE_ENDING_BY_WALKING;
        }

        if (GpsUtils.isDrivingSpeed(gps)) {
            lastGpsTimestamp = gps.timestamp;
        }
        return DriveStates.CONTINUE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TripState onDriveDetectionMode(GallevoDriveDetectionMode driveDetectionMode) {
        switch (driveDetectionMode) {
            case AUTO_OFF:
                this.context.log.setTripEndReason("AutoOff");
                return TripState.END;
            default:
                return DriveStates.CONTINUE;
        }
    }

    /**
     * Returns {@link DriveStates#CONTINUE} when the in vehicle confidence is above 25 and the
     * most probable activity is vehicle, still, unknown or tilting. Otherwise, returns
     * {@link TripState#DRIVE_ENDING}.
     */
    @Override
    public TripState onActivity(RecognizedActivity recognizedActivity) {
        boolean isInVehicle = false;
        // Confidence of exactly 25 does not count, and in that case the drive ends whatever the
        // most probable activity is.
        if (recognizedActivity.getInVehicleConfidence() > 25) {
            PhysicalActivity.ActivityType activityType =
                    recognizedActivity.getMostProbableActivity().getType();
            switch (activityType) {
                case VEHICLE:
                case STILL:
                case UNKNOWN:
                case TILTING:
                    isInVehicle = true;
                    break;
                default:
                    break;
            }
        }
        if (isInVehicle) {
            return DriveStates.CONTINUE;
        }
        return TripState.DRIVE_ENDING;
    }

    @Override
    public void process(StateContext stateContext,
                        TripManager tripManager, Placeholder driveStateLock) {
        // The argument holds the state being left, and it decides which entry steps run.
        switch (stateContext.state) {
            case END:
            case TEARDOWN:
            case MANUAL_DRIVE:
            case END_ON_PAUSE:
                // These previous states cannot lead into an active drive, so the transition is
                // only logged.
                logIllegalTransition(stateContext.state);
                break;
            case START:
                // A start is accepted only when its recorded reason is Bluetooth; that case has no
                // break and falls through to the shared start-drive code below.
                if (TripStartReason.Bluetooth
                        != TripStartReason.findByValue(stateContext.log.getTripStartReason())) {
                    logIllegalTransition(stateContext.state);
                    break;
                }
            case MAYBE_IN_DRIVE:
            case HIGH_POWER_READY_FOR_DRIVE:
                // The drive start falls back to the current time when no maybe-trip start
                // timestamp was recorded.
                Long startTimestamp = stateContext.log.getMaybeTripStartTimestamp();
                long startTimeMillis;
                if (startTimestamp == null) {
                    startTimeMillis = Clock.currentTimeMillis();
                } else {
                    startTimeMillis = startTimestamp;
                }

                // Determine the trip start reason
                TripStartReason startReason = TripStartReason.Auto;
                // A missing or unrecognised start reason leaves Auto in place.
                Integer startReasonInt = stateContext.log.getTripStartReason();
                if (startReasonInt != null) {
                    TripStartReason reason = TripStartReason.findByValue(startReasonInt);
                    if (reason != null) {
                        startReason = reason;
                    }
                }

                // The provisional maybe-in-drive trip is closed before the real drive starts, so
                // both are never open at once.
                if (stateContext.state == TripState.MAYBE_IN_DRIVE) {
                    tripManager.endMaybeInDriveTrip(Clock.currentTimeMillis(), "InvalidTrip");
                }

                tripManager.startNewActiveDrive(null, startTimeMillis, startReason);

                TripValidator.update();

                // Waits until no other holder keeps the lock.
                synchronized (driveStateLock) {
                }
                // The recorded start location is fed into the new drive after the lock wait, so it
                // is the drive's first point.
                tripManager.recordGps((GPS) stateContext.log.getTripStartLocation());
                break;
            // A partial trip continues the existing drive instead of starting a new one.
            case PARTIAL_TRIP:
                TripValidator.update();
                synchronized (driveStateLock) {
                }
                tripManager.resumeActiveDrive();
                break;
            // Coming back from an ending state keeps the current drive and only refreshes the
            // validator.
            case DRIVE_ENDING_BY_WALKING:
            case DRIVE_ENDING:
                TripValidator.update();
                synchronized (driveStateLock) {
                }
                break;
        }
    }
}
