/*
 * Runs the high-power ready-for-drive phase of the trip state machine. Entering from START pauses
 * event delivery, creates a GPS buffer stamped with the current clock time and starts location
 * updates. Each GPS fix then goes into that buffer, and the state switches to IN_DRIVE once the
 * buffer's maximum distance exceeds 500 m, recording the buffer's window start as the possible
 * trip start. Any message moves to MANUAL_DRIVE and the AUTO_OFF detection mode moves to END;
 * other inputs keep the current state.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;


/**
 * High-power ready-for-drive state. It buffers GPS and moves to IN_DRIVE once the buffered displacement goes
 * past 500 m.
 */
public final class HighPowerReadyForDriveState extends DriveState {
  private GpsBuffer gpsBuffer;
  /**
   * Makes sure the trip start timestamp and reason are written at most once, even if later fixes
   * keep reporting a distance over 500 m.
   */
  private boolean driveStarted;

  HighPowerReadyForDriveState(TripStateMachine context) {
    super(TripState.HIGH_POWER_READY_FOR_DRIVE, context);
    driveStarted = false;
  }

  @Override
  public final TripState getNextState() {
    String message = "Manual Drive end cannot be called in state: " + context.state.name();
    logIllegalState(message);
    return context.state;
  }

  @Override
  public final TripState onActivity(RecognizedActivity activity) {
    return context.state;
  }

  @Override
  public final TripState handleMaxTripTime() {
    return context.state;
  }

  @Override
  public final TripState onGps(GPS gps) {
    // gpsBuffer exists only after process() has handled a transition from START, so fixes must
    // arrive after that.
    gpsBuffer.addSample(gps);
    if (gpsBuffer.getMaxDistance() > 500.0) {
      long tripStartTime = gpsBuffer.getWindowStart();
      if (!driveStarted) {
        driveStarted = true;
        context.log.setMaybeTripStartTimestamp(tripStartTime);
        context.log.setTripStartReason(TripStartReason.NoActivityDisplacement.value);
      }
      return TripState.IN_DRIVE;
    }
    return context.state;
  }

  @Override
  public final TripState onHighFreqGps(HighFreqGps highFreqGps) {
    return context.state;
  }

  @Override
  public final TripState onMotion(Motion motion) {
    return context.state;
  }

  @Override
  public final TripState onMessage(String message) {
    return TripState.MANUAL_DRIVE;
  }

  @Override
  public final void process(StateContext source, TripManager target, Placeholder handle) {
    switch (source.state) {
      case START:
        target.pauseEventDelivery();
        this.gpsBuffer = new GpsBuffer(Clock.currentTimeMillis());
        target.startLocationUpdates();
        break;
      case IN_DRIVE:
      case PARTIAL_TRIP:
      case MAYBE_IN_DRIVE:
      case MANUAL_DRIVE:
      case DRIVE_ENDING:
      case DRIVE_ENDING_BY_WALKING:
      case END_ON_PAUSE:
      case END:
      case TEARDOWN:
        logIllegalState("Illegal state transition");
        break;
      default:
        break;
    }
  }

  @Override
  public final void enter(StateContext source, TripManager target) {
    // Cases are ordinals of the source state
    switch (source.state.ordinal()) {
      // The branches depend on ordinal positions, so reordering TripState's constants changes
      // which source states get the buffered fixes and which get null.
      case 4:
        target.processBufferedGps(gpsBuffer.getGps());
        break;
      case 7:
      case 8:
      case 9:
      case 10:
        target.processBufferedGps(null);
        break;
      default:
        break;
    }
  }

  @Override
  protected final TripState onDriveDetectionMode(GallevoDriveDetectionMode detectionMode) {
    switch (detectionMode) {
      case AUTO_OFF:
        return TripState.END;
      default:
        return context.state;
    }
  }
}
