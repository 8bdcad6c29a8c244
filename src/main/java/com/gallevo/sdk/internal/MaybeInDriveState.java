/*
 * Drive state that decides whether a possible drive is real, ending in IN_DRIVE, END or
 * MANUAL_DRIVE. The constructor records the start time and picks one of two tests. One is a
 * displacement test: it compares the first and last accurate high-frequency fixes once 120 s have
 * passed and goes to IN_DRIVE above 61.304 m. The other counts GPS fixes at or above a speed
 * threshold and times out after 125 s. Every event handler also checks the timeouts and the
 * walking or validity exits. recordStartTime starts the tentative trip only once. process handles
 * arrival from START, and enter reports the outcome through a local broadcast when the machine
 * moves to another state.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.util.concurrent.TimeUnit;

public final class MaybeInDriveState extends DriveState {
    /**
     * Set only in the constructor. When true, every event handler defers to
     * stateAfterDisplacementCheck once 120000 ms have passed instead of applying the 125 s
     * timeout.
     */
    private boolean displacementCheckPending;
    /**
     * Starts as TEARDOWN and is replaced by whichever handler chooses an exit. enter reports it.
     */
    private StateTransitionReason exitReason;
    /**
     * Taken from the clock at construction. All timeouts compare event timestamps against this
     * value.
     */
    private long startTime;

    private Context appContext;
    /**
     * Counts onGps calls. It is reported by enter and reset by both process and enter.
     */
    private int eventCount;
    private ActivityChange activityHistory;
    /**
     * The first high-frequency fix with accuracy under 60 after construction.
     */
    private HighFreqGps startGps;
    /**
     * The latest accurate high-frequency fix within 120000 ms of startTime. Together with startGps
     * it gives the displacement.
     */
    private HighFreqGps currentGps;
    private TripManager tripRecorder;
    /**
     * Guards recordStartTime so the tentative trip starts once. It also turns on the walking check
     * in onMotion.
     */
    private boolean startRecorded;
    private boolean gpsRecorded;
    /**
     * Counts every qualifying fix, not consecutive ones, because a slow fix does not reset it.
     */
    private int highSpeedCount;
    /**
     * Counts fixes at 1.0 m/s or faster. It is used for the 25 s no-movement exit on both tests.
     */
    private int speedPointCount;
    private final double highSpeedThreshold;
    private final int requiredHighSpeedCount;

    public MaybeInDriveState(TripStateMachine driveStateMachine, Context context, ActivityChange activityHistory,
            TripManager tripRecorder) {
        super(TripState.MAYBE_IN_DRIVE, driveStateMachine);
        this.startTime = Clock.currentTimeMillis();
        PhysicalActivity.ActivityType.UNKNOWN.getValue();
        this.startRecorded = false;
        this.gpsRecorded = false;
        this.highSpeedCount = 0;
        this.speedPointCount = 0;
        this.exitReason = StateTransitionReason.TEARDOWN;
        RecognizedActivity latestActivity = null;
        this.startGps = null;
        this.currentGps = null;
        this.appContext = context;
        this.eventCount = 0;
        this.activityHistory = activityHistory;
        this.tripRecorder = tripRecorder;
        GallevoSharedPreferences sharedPreferences = GallevoSharedPreferences.getInstance(context);
        // These defaults stay in force unless the start source is a Google or HMS activity
        // transition and the detector config loads.
        double speedThresholdMps = 4.0d;
        int speedThresholdCount = 3;
        try {
            TripStartReason startReason = activityHistory.getSource();
            // Only activity-transition starts choose between the tests. Any other source keeps the
            // speed test and the default thresholds.
            if (startReason == TripStartReason.GoogleActivityTransition
                    || activityHistory.getSource() == TripStartReason.HmsActivityTransition) {
                RecognizedActivity lastActivity = sharedPreferences.getLastActivity();
                RecognizedActivity lastHmsActivity = sharedPreferences.getLastHmsActivity();
                // A stored GMS activity is used only when its label lacks "gmsTransition", and the
                // HMS activity is dropped when its label contains "hmsTransition".
                if (lastActivity == null || !lastActivity.activity.contains("gmsTransition")) {
                    latestActivity = lastActivity;
                }
                if (lastHmsActivity != null && lastHmsActivity.activity.contains("hmsTransition")) {
                    lastHmsActivity = null;
                }
                if (latestActivity != null || lastHmsActivity != null) {
                    // The newer of the two activities is kept. On equal timestamps the HMS one
                    // wins because of the <=.
                    if (latestActivity == null || (lastHmsActivity != null
                            && latestActivity.timestamp <= lastHmsActivity.timestamp)) {
                        latestActivity = lastHmsActivity;
                    }
                }
                // The displacement test is chosen when there is no usable activity, when the
                // activity is more than 2 minutes older than startTime, or when its in-vehicle
                // confidence is below 48. For example, an activity 150000 ms old with confidence
                // 90 still selects the displacement test.
                if (latestActivity == null
                        || this.startTime - activityTimestamp(latestActivity) > TimeUnit.MINUTES.toMillis(2)
                        || latestActivity.getInVehicleConfidence() < 48) {
                    this.displacementCheckPending = true;
                    GallevoLogger.debug("MaybeInDriveState: computing displacement from start");
                } else {
                    GallevoLogger.debug("MaybeInDriveState: checking for for high speed gps points");
                    GallevoLogger.debug("last high confidence activity: " + latestActivity);
                }
                // Config thresholds replace the defaults only on this transition path.
                ActivityTransitionConfig detectorConfig = SdkConfigUtil.getDetectorConfig(sharedPreferences.getSdkConfig());
                speedThresholdMps = detectorConfig.inDriveSpeedThresholdMps;
                speedThresholdCount = detectorConfig.inDriveSpeedThresholdCount;
            }
        } catch (Exception e) {
            // the default thresholds stay in use
        }
        this.highSpeedThreshold = speedThresholdMps;
        this.requiredHighSpeedCount = speedThresholdCount;
    }

    private TripState stateAfterDisplacementCheck() {
        // Both an accurate start fix and a later accurate fix are needed. Without them there is no
        // displacement to measure and the state ends.
        if (this.startGps == null || this.currentGps == null) {
            this.exitReason = StateTransitionReason.NO_GPS_TO_COMPUTE_DISPLACEMENT;
            return TripState.END;
        }
        double distanceMeters = GpsUtils.distanceMeters(this.startGps.latitude, this.startGps.longitude,
                this.currentGps.latitude, this.currentGps.longitude);
        // The comparison is strict: 80 m goes to IN_DRIVE, while 50 m or exactly 61.304 m goes to
        // END.
        if (distanceMeters > 61.304d) {
            this.exitReason = StateTransitionReason.DRIVE_STARTS_POST_DISPLACEMENT_CHECK;
            GallevoLogger.debugTagged("MaybeInDriveState", "stateAfterDisplacementCheck",
                    String.format("Displacement from start : %s, Transitioning to IN_DRIVE", new Object[]{Double.valueOf(distanceMeters)}),
                    new Object[0]);

            return TripState.IN_DRIVE;
        }
        this.exitReason = StateTransitionReason.DRIVE_ENDS_POST_DISPLACEMENT_CHECK;
        GallevoLogger.debugTagged("MaybeInDriveState", "stateAfterDisplacementCheck",
                String.format("Displacement from start : %s, Transitioning to END", new Object[]{Double.valueOf(distanceMeters)}),
                new Object[0]);
        return TripState.END;
    }

    @Override
    public final TripState onGps(GPS gps) {
        this.eventCount++;
        recordStartTime(gps.timestamp);
        // The trip's start location is set from the first GPS fix only.
        if (!this.gpsRecorded) {
            this.context.log.setTripStartLocation(gps);
            this.gpsRecorded = true;
        }
        // The validator checks run in order (not valid, walking, low displacement), and the first
        // that matches ends the state with that reason.
        if (!TripValidator.instance.isValid()) {
            this.exitReason = StateTransitionReason.NOT_VALID;
            return TripState.END;
        } else if (TripValidator.instance.isWalking()) {
            this.exitReason = StateTransitionReason.WALKING;
            return TripState.END;
        } else if (TripValidator.instance.hasLowDisplacement()) {
            this.exitReason = StateTransitionReason.LOW_DISPLACEMENT;
            return TripState.END;
        } else {
            // On the displacement test, fixes before 120000 ms fall through to the speed-point
            // check below.
            if (this.displacementCheckPending) {
                if (gps.timestamp - this.startTime >= 120000L) {
                    return stateAfterDisplacementCheck();
                }
            } else if (gps.timestamp - this.startTime > 125000L) {
                this.exitReason = StateTransitionReason.TIMEOUT;
                return TripState.END;
            } else if (gps.estimatedSpeed >= this.highSpeedThreshold) {
                this.highSpeedCount++;
                if (this.highSpeedCount >= this.requiredHighSpeedCount) {
                    this.exitReason = StateTransitionReason.AUTO_DRIVE_STARTS;
                    return TripState.IN_DRIVE;
                }
            }
            if (gps.estimatedSpeed >= 1.0d) {
                this.speedPointCount++;
            }
            // If none of the fixes reaches 1.0 m/s and one arrives after 25000 ms, the state ends.
            // For example, fixes at 0.5 m/s with the latest at 26000 ms end it. This also applies
            // during the first 120 s of the displacement test.
            if (this.speedPointCount < 1 && gps.timestamp - this.startTime > 25000) {
                this.exitReason = StateTransitionReason.NO_SPEED_POINT_GR_MIN_SPEED_THRESHOLD;
                return TripState.END;
            }
            return DriveStates.NO_CHANGE;
        }
    }

    @Override
    public final TripState onActivity(RecognizedActivity recognizedActivity) {
        if (this.displacementCheckPending) {
            // Activity events use generatedAtTimestamp for the same 120 s and 125 s cut-offs as
            // the other handlers.
            if (recognizedActivity.generatedAtTimestamp - this.startTime >= 120000) {
                return stateAfterDisplacementCheck();
            }
        } else if (recognizedActivity.generatedAtTimestamp - this.startTime > 125000L) {
            this.exitReason = StateTransitionReason.TIMEOUT;
            return TripState.END;
        }
        // Only a strong in-vehicle reading, 90 or more, starts the tentative trip from an activity
        // event.
        if (recognizedActivity.getInVehicleConfidence() >= 90) {
            recordStartTime(recognizedActivity.generatedAtTimestamp);
        }
        PhysicalActivity mostProbableActivity = recognizedActivity.getMostProbableActivity();
        // The state ends only when FOOT is the most probable activity with confidence above 50.
        // FOOT at exactly 50 changes nothing.
        if (PhysicalActivity.ActivityType.FOOT != mostProbableActivity.getType() || mostProbableActivity.getConfidence() <= 50) {
            return DriveStates.NO_CHANGE;
        }
        this.exitReason = StateTransitionReason.WALKING_ACTIVITY;
        return TripState.END;
    }

    @Override
    public final TripState handleMaxTripTime() {
        return DriveStates.NO_CHANGE;
    }

    @Override
    public final TripState onHighFreqGps(HighFreqGps highFreqGps) {
        if (this.displacementCheckPending) {
            // Fixes with accuracy of 60 or more are ignored. After startGps is set, each accurate
            // fix up to 120000 ms replaces currentGps, so the displacement runs from the first
            // accurate fix to the last one.
            if (highFreqGps.horizontalAccuracy < 60) {
                if (this.startGps == null) {
                    this.startGps = highFreqGps;
                } else if (highFreqGps.timestamp - this.startTime <= 120000) {
                    this.currentGps = highFreqGps;
                }
            }
            // The decision is made on the first fix at or after 120000 ms, even if that fix was
            // inaccurate.
            if (highFreqGps.timestamp - this.startTime >= 120000) {
                return stateAfterDisplacementCheck();
            }
        } else if (highFreqGps.timestamp - this.startTime > 125000L) {
            this.exitReason = StateTransitionReason.TIMEOUT;
            return TripState.END;
        }
        return DriveStates.NO_CHANGE;
    }

    @Override
    public final TripState onMotion(Motion motion) {
        // Walking is checked before any timeout, but only after the tentative trip has started.
        if (this.startRecorded && TripValidator.instance.isWalking()) {
            this.exitReason = StateTransitionReason.WALKING;
            return TripState.END;
        } else if (this.displacementCheckPending) {
            if (motion.timestamp - this.startTime >= 120000L) {
                return stateAfterDisplacementCheck();
            }
            return DriveStates.NO_CHANGE;
        } else if (motion.timestamp - this.startTime <= 125000L) {
            return DriveStates.NO_CHANGE;
        } else {
            this.exitReason = StateTransitionReason.TIMEOUT;
            return TripState.END;
        }
    }

    @Override
    public final TripState onMessage(String message) {
        // Any message switches to a manual drive, whatever its content.
        this.exitReason = StateTransitionReason.MANUAL_DRIVE_STARTS;
        return TripState.MANUAL_DRIVE;
    }

    @Override
    public final TripState getNextState() {
        return DriveStates.NO_CHANGE;
    }

    @Override
    public final void process(DriveState.StateContext stateContext, TripManager tripManager, Placeholder lock) {
        // stateContext.state is the previous state. Arrival from START starts location and motion
        // updates and copies the trip start reason into this state's log. Every other listed state
        // is logged as illegal.
        switch (stateContext.state) {
            case START:
                tripManager.startLocationUpdates();
                tripManager.startMotionSensor();
                this.context.log.setTripStartReason(stateContext.log.getTripStartReason().intValue());
                break;
            case PARTIAL_TRIP:
            case HIGH_POWER_READY_FOR_DRIVE:
            case IN_DRIVE:
            case DRIVE_ENDING:
            case DRIVE_ENDING_BY_WALKING:
            case MANUAL_DRIVE:
            case END_ON_PAUSE:
            case END:
            case TEARDOWN:
                logIllegalTransition(stateContext.state);
                break;
            default:
                break;
        }
        // The event count is reset and beacon scanning stops on every call, including after an
        // illegal transition.
        this.eventCount = 0;
        BeaconScanner.stop(this.appContext);
        GallevoLogger.debugTagged("MaybeInDriveState", "onTransitionFrom", "stopBeaconScan method was called from MAYBE_IN_DRIVE state.", new Object[0]);
    }

    @Override
    public final void enter(DriveState.StateContext stateContext, TripManager tripManager) {
        // Reporting happens only when the new state is not MAYBE_IN_DRIVE.
        if (stateContext.state != TripState.MAYBE_IN_DRIVE) {
            long currentTimeMillis = Clock.currentTimeMillis() - this.startTime;
            Integer startReasonValue = this.context.log.getTripStartReason();
            TripStartReason tripStartReason;
            // A missing or unknown start reason is reported as Auto.
            if (startReasonValue == null || (tripStartReason = TripStartReason.findByValue(startReasonValue)) == null) {
                tripStartReason = TripStartReason.Auto;
            }
            // TEARDOWN and END_ON_PAUSE override exitReason. END keeps the reason set by the
            // handler that chose it.
            if (stateContext.state == TripState.TEARDOWN) {
                this.exitReason = StateTransitionReason.TEARDOWN;
            }
            if (stateContext.state == TripState.END) {
                GallevoLogger.debugTagged("MaybeInDriveState", "onTransitionOut", "MAYBE_IN_DRIVE exit reason: %s", new Object[]{this.exitReason.name()});
            }
            if (stateContext.state == TripState.END_ON_PAUSE) {
                this.exitReason = StateTransitionReason.PAUSE;
                GallevoLogger.debugTagged("MaybeInDriveState", "onTransitionOut", "MAYBE_IN_DRIVE exit reason: %s", new Object[]{this.exitReason.name()});
            }
            // Both confidence values are -1 unless the previous and current activities are both
            // present.
            TripEventData tripEventData = new TripEventData(stateContext.state, currentTimeMillis, tripStartReason, this.eventCount, this.exitReason.name(), (this.activityHistory.getPrevious() == null || this.activityHistory.getCurrent() == null) ? -1 : this.activityHistory.getPrevious().getInVehicleConfidence(), (this.activityHistory.getPrevious() == null || this.activityHistory.getCurrent() == null) ? -1 : this.activityHistory.getCurrent().getInVehicleConfidence(), this.startTime, this.activityHistory.getLabel());
            Intent intent = new Intent();
            intent.setAction("in_detection_event");
            intent.putExtra("in_detection_event", tripEventData);
            LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
            // Every exit except IN_DRIVE and TEARDOWN, including END_ON_PAUSE and MANUAL_DRIVE, is
            // also sent as a false in-detection GPS usage event with the elapsed time.
            if (stateContext.state != TripState.IN_DRIVE && stateContext.state != TripState.TEARDOWN) {
                GpsUsageEvent.send(this.appContext, GpsUsageEvent.UsageKind.falseInDetection, currentTimeMillis,
                        tripStartReason.name(), this.eventCount);
            }
            this.eventCount = 0;
        }
    }

    @Override
    protected final TripState onDriveDetectionMode(GallevoDriveDetectionMode gallevoDriveDetectionMode) {
        // Only AUTO_OFF ends the state. Every other mode keeps it running.
        switch (gallevoDriveDetectionMode) {
            case AUTO_OFF:
                this.exitReason = StateTransitionReason.AUTO_DETECTION_OFF;
                return TripState.END;
            default:
                return DriveStates.NO_CHANGE;
        }
    }

    private void recordStartTime(long timestamp) {
        // The tentative trip's start timestamp comes from the first GPS fix or strong in-vehicle
        // activity. Later calls do nothing.
        if (!this.startRecorded) {
            this.context.log.setMaybeTripStartTimestamp(timestamp);
            this.tripRecorder.startMaybeInDriveTrip(timestamp);
            this.startRecorded = true;
        }
    }
}
