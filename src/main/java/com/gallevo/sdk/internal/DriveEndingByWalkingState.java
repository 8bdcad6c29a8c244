package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

/**
 * The trip processor reports the user walking during a drive. If the walking lasts, the drive
 * ends by walking; if it stops and the phone moves at driving speed again, the drive goes on.
 */
public final class DriveEndingByWalkingState extends DriveState {
    /** Walking this long, in seconds, ends the drive. */
    private static final long WALKING_END_SECONDS = 60;
    /** This long in the state, in seconds, ends the drive whatever happens. */
    private static final long TIMEOUT_SECONDS = 300;
    /** 5 mph in m/s, the speed that counts as driving. */
    private static final double DRIVING_SPEED_MPS = 2.2352;

    private final long enteredAtSeconds;

    public DriveEndingByWalkingState(TripStateMachine tripStateMachine) {
        super(TripState.DRIVE_ENDING_BY_WALKING, tripStateMachine);
        // Entry time is kept in whole seconds because check compares it with event timestamps that
        // are also divided by 1000.
        this.enteredAtSeconds = Clock.currentTimeMillis() / 1000;
    }

    /**
     * Walking ends the drive only after more than 60 s in this state. With or without walking,
     * more than 300 s ends it. Both comparisons are strict, so exactly 60 or 300 s stays.
     */
    private TripState check(long nowSeconds) {
        // Refreshed first so that the isWalkingDetected read below sees the latest result.
        TripValidator.update();
        long elapsed = nowSeconds - enteredAtSeconds;
        if (TripValidator.current.isWalkingDetected() && elapsed > WALKING_END_SECONDS) {
            this.context.log.setTripEndReason("WalkingDetector");
            return TripState.END;
        }
        if (elapsed > TIMEOUT_SECONDS) {
            this.context.log.setTripEndReason("DriveTimeout");
            return TripState.END;
        }
        return DriveStates.NO_CHANGE;
    }

    @Override
    public TripState onGps(GPS gps) {
        // A fix accurate to within 65 m at 5 mph or more resumes the drive, but only while no
        // walking is detected. Otherwise the timers in check decide.
        if (!TripValidator.current.isWalkingDetected() && gps.horizontalAccuracy <= 65
                && gps.estimatedSpeed >= DRIVING_SPEED_MPS) {
            return TripState.IN_DRIVE;
        }
        return check(gps.timestamp / 1000);
    }

    @Override
    public TripState onActivity(RecognizedActivity recognizedActivity) {
        // An in-vehicle confidence of 90 or more resumes the drive, unless walking is detected.
        if (recognizedActivity.getInVehicleConfidence() >= 90 && !TripValidator.current.isWalkingDetected()) {
            return TripState.IN_DRIVE;
        }
        return check(activityTimestamp(recognizedActivity) / 1000);
    }

    @Override
    public TripState onHighFreqGps(HighFreqGps highFreqGps) {
        // High-frequency GPS never advances the timers. Only GPS, activity and motion events call
        // check.
        return DriveStates.NO_CHANGE;
    }

    @Override
    public TripState onMotion(Motion motion) {
        return check(motion.timestamp / 1000);
    }

    @Override
    public TripState onMessage(String message) {
        // Any message leaves the drive for a manual one, whatever its text.
        this.context.log.setTripEndReason("ManualStart");
        return TripState.MANUAL_DRIVE;
    }

    @Override
    protected TripState onDriveDetectionMode(GallevoDriveDetectionMode mode) {
        if (mode == GallevoDriveDetectionMode.AUTO_OFF) {
            this.context.log.setTripEndReason("AutoOff");
            return TripState.END;
        }
        return DriveStates.NO_CHANGE;
    }

    @Override
    public TripState getNextState() {
        return DriveStates.NO_CHANGE;
    }

    @Override
    public void process(StateContext stateContext, TripManager tripManager, Placeholder lock) {
        // Arriving from a state other than IN_DRIVE or DRIVE_ENDING is logged but not stopped.
        switch (stateContext.state) {
            case IN_DRIVE:
            case DRIVE_ENDING:
                break;
            default:
                logIllegalTransition(stateContext.state);
                break;
        }
    }
}
