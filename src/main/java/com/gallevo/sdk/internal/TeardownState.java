/*
 * A DriveState bound to TripState.TEARDOWN. Every event handler and getNextState return NO_CHANGE,
 * so this state itself never asks for a transition. Its process method winds down what is still
 * running for the state in ctx.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public final class TeardownState extends DriveState {

  public TeardownState(TripStateMachine machine) {
    super(TripState.TEARDOWN, machine);
  }

  @Override
  public final TripState onGps(GPS gps) {
    return DriveStates.NO_CHANGE;
  }

  @Override
  public final TripState onActivity(RecognizedActivity activity) {
    return DriveStates.NO_CHANGE;
  }

  @Override
  public final TripState onHighFreqGps(HighFreqGps highFreqGps) {
    return DriveStates.NO_CHANGE;
  }

  @Override
  public final TripState handleMaxTripTime() {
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
  protected final TripState onDriveDetectionMode(GallevoDriveDetectionMode mode) {
    return DriveStates.NO_CHANGE;
  }

  @Override
  public final TripState getNextState() {
    return DriveStates.NO_CHANGE;
  }

  @Override
  public final void process(StateContext ctx, TripManager manager, Placeholder lock) {
    synchronized (lock) {
    }
    // Drive states save the active drive with the reason "Teardown", while MAYBE_IN_DRIVE ends the
    // tentative trip at the current time instead. Each of these then stops the trip timer and
    // resets location. HIGH_POWER_READY_FOR_DRIVE only resets location, PARTIAL_TRIP is logged as
    // an illegal transition, and all other states do nothing.
    switch (ctx.state) {
      case PARTIAL_TRIP:
        logIllegalTransition(ctx.state);
        break;
      case HIGH_POWER_READY_FOR_DRIVE:
        manager.stopAndResetLocation();
        break;
      case IN_DRIVE:
      case DRIVE_ENDING:
      case DRIVE_ENDING_BY_WALKING:
        manager.stopAndSaveActiveDrive("Teardown");
        manager.stopTripTimer();
        manager.stopAndResetLocation();
        break;
      case MAYBE_IN_DRIVE:
        manager.endMaybeInDriveTrip(Clock.currentTimeMillis(), "Teardown");
        manager.stopTripTimer();
        manager.stopAndResetLocation();
        break;
      case MANUAL_DRIVE:
        manager.stopAndSaveActiveDrive("Teardown");
        manager.stopTripTimer();
        manager.stopAndResetLocation();
        break;
      default:
        break;
    }
  }
}
