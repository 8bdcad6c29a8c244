/*
 * Handles sensor events while a drive may be ending, and each callback returns the next TripState
 * or DriveStates.noTransition. It ends the trip and records a reason in context.log on an invalid
 * trip, low displacement, confident walking or cycling, AUTO_OFF, or more than 300 s since this
 * state was built. It returns to IN_DRIVE after repeated fast fixes or confident in-vehicle
 * readings, and any message switches it to MANUAL_DRIVE.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class DriveEndingState extends DriveState {
    private GPS lastGps;
    /**
     * Counts readings with in-vehicle confidence of at least 90; readings below that do not reset
     * it.
     */
    private int maybeInVehicleCount = 0;
    /**
     * Holds the speed of every accepted fix since this state began and is never trimmed here.
     */
    private ArrayList<Double> recentSpeeds = new ArrayList<>(32);
    private long tripStartTime = -1;

    public DriveEndingState(TripStateMachine tripStateMachine) {
        super(TripState.DRIVE_ENDING, tripStateMachine);
        PhysicalActivity.ActivityType vehicle = PhysicalActivity.ActivityType.VEHICLE;
        vehicle.getValue();
        // Event timestamps in milliseconds are also divided by 1000, so every elapsed-time check
        // works in whole seconds.
        this.tripStartTime = Clock.currentTimeMillis() / 1000;
    }

    @Override
    public final TripState onGps(GPS gps) {
        // The validator checks run first, so an invalid trip ends the drive even when the speed
        // readings would keep it going.
        if (!TripValidator.current.isValidTrip()) {
            this.context.log.setTripEndReason("InvalidTrip");
            return TripState.END;
        } else if (TripValidator.current.hasLowDisplacement()) {
            this.context.log.setTripEndReason("LowDisplacement");
            return TripState.END;
        } else if (TripValidator.current.isWalkingDetected()) {
            return TripState.DRIVE_ENDING_BY_WALKING;
        } else {
            // A fix with horizontal accuracy above 65 is neither stored nor counted; its timestamp
            // only feeds the timeout check.
            if (gps.horizontalAccuracy > 65) {
                return checkDriveTimeout(gps.timestamp / 1000);
            }
            this.lastGps = gps;
            this.recentSpeeds.add(Double.valueOf(gps.estimatedSpeed));
            boolean driveGoesOn = false;
            int fastReadings = 0;
            // The list keeps every accepted fix, so the five readings need not be consecutive.
            // Speeds 3, 1, 3, 3, 3, 3 reach the fifth qualifying reading on the sixth fix and
            // return IN_DRIVE.
            Iterator it = this.recentSpeeds.iterator();
            // Five readings of at least 5 mph mean the drive goes on.
            while (true) {
                if (it.hasNext()) {
                    double speed = ((Double) it.next()).doubleValue();
                    if (speed >= 2.2351999282836914d) {
                        int readings = fastReadings + 1;
                        if (readings < 5) {
                            fastReadings = readings;
                        } else {
                            driveGoesOn = true;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            if (driveGoesOn) {
                return TripState.IN_DRIVE;
            }
            return checkDriveTimeout(this.lastGps.timestamp / 1000);
        }
    }

    @Override
    public final TripState onActivity(RecognizedActivity recognizedActivity) {
        long timestampSeconds = recognizedActivity.generatedAtTimestamp / 1000;
        PhysicalActivity mostProbableActivity = recognizedActivity.getMostProbableActivity();
        PhysicalActivity.ActivityType type = mostProbableActivity.getType();
        PhysicalActivity.ActivityType activityType = PhysicalActivity.ActivityType.FOOT;
        if (activityType == type || PhysicalActivity.ActivityType.BICYCLE == mostProbableActivity.getType()) {
            // With FOOT at confidence 60 and an event 200 s after tripStartTime, the trip ends.
            // The same event at 100 s falls through to the in-vehicle and timeout checks.
            if (mostProbableActivity.getConfidence() > 50 && timestampSeconds - this.tripStartTime > 150) {
                this.context.log.setTripEndReason("WalkingActivity");
                return TripState.END;
            }
        }
        if (recognizedActivity.getInVehicleConfidence() >= 90) {
            this.maybeInVehicleCount++;
        }
        // Confidences of 95, 40, 92 and 90 reach 3 on the fourth event, because the 40 does not
        // reset the counter.
        if (this.maybeInVehicleCount >= 3) {
            this.maybeInVehicleCount = 0;
            return TripState.IN_DRIVE;
        }
        return checkDriveTimeout(timestampSeconds);
    }

    @Override
    public final TripState onHighFreqGps(HighFreqGps highFreqGps) {
        // High-frequency fixes are ignored here and do not even run the timeout check.
        return DriveStates.noTransition;
    }

    @Override
    public final TripState onMotion(Motion motion) {
        if (TripValidator.current.isWalkingDetected()) {
            return TripState.DRIVE_ENDING_BY_WALKING;
        }
        return checkDriveTimeout(motion.timestamp / 1000);
    }

    /**
     * timestampSeconds is in seconds; more than 300 s in this state ends the drive.
     */
    private TripState checkDriveTimeout(long timestampSeconds) {
        long elapsedSeconds = timestampSeconds - this.tripStartTime;
        // The refresh runs after the validator queries at the top of onGps and onMotion, so those
        // queries come before this event's update.
        TripValidator.update();
        // For a state entered at 1000 s, an event at 1300 s stays in this state and one at 1301 s
        // ends the trip.
        if (elapsedSeconds > 300) {
            this.context.log.setTripEndReason("DriveTimeout");
            return TripState.END;
        }
        return DriveStates.noTransition;
    }

    @Override
    protected final TripState onDriveDetectionMode(GallevoDriveDetectionMode gallevoDriveDetectionMode) {
        switch (gallevoDriveDetectionMode) {
            case AUTO_OFF:
                this.context.log.setTripEndReason("AutoOff");
                return TripState.END;
            default:
                return DriveStates.noTransition;
        }
    }

    @Override
    public final TripState onMessage(String message) {
        // Any message moves to MANUAL_DRIVE, whatever its text.
        this.context.log.setTripEndReason("ManualStart");
        return TripState.MANUAL_DRIVE;
    }

    @Override
    public final TripState getNextState() {
        return DriveStates.noTransition;
    }

    @Override
    public final void process(StateContext stateContext, TripManager tripManager, Placeholder placeholder) {
        // When the context holds one of the listed states, it is passed to logIllegalTransition.
        // Any other state falls to default and is accepted without logging.
        switch (stateContext.state) {
            case START:
            case PARTIAL_TRIP:
            case MANUAL_DRIVE:
            case MAYBE_IN_DRIVE:
            case HIGH_POWER_READY_FOR_DRIVE:
            case DRIVE_ENDING_BY_WALKING:
            case END_ON_PAUSE:
            case END:
            case TEARDOWN:
                logIllegalTransition(stateContext.state);
                break;
            default:
                break;
        }
    }
}
