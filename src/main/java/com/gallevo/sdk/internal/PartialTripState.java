/*
 * A trip-machine state registered as PARTIAL_TRIP that ignores nearly all input. Motion, activity,
 * GPS, high-frequency GPS, drive-mode changes, the maximum-trip-time timeout and next-state
 * queries all return DriveStates.STAY. Any message, whatever its text, moves the machine to
 * MANUAL_DRIVE. enter and process do nothing.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public final class PartialTripState extends DriveState {


  public PartialTripState(TripStateMachine machine){
    super(TripState.PARTIAL_TRIP, machine);
    PhysicalActivity.ActivityType.UNKNOWN.getValue();
  }

  @Override
  public void enter(StateContext ctx, TripManager context) {}

  @Override
  public void process(
      StateContext ctx,
      TripManager context,
      Placeholder placeholder) {
  }

  @Override
  protected TripState onDriveDetectionMode(GallevoDriveDetectionMode driveDetectionMode) {
    return DriveStates.STAY;
  }

  @Override
  public TripState onMessage(String message) {
    // The message text is never inspected, so even an empty string switches to MANUAL_DRIVE.
    return TripState.MANUAL_DRIVE;
  }

  @Override
  public TripState onMotion(Motion motionMessage) {
    return DriveStates.STAY;
  }

  @Override
  public TripState onActivity(RecognizedActivity activity) {
    return DriveStates.STAY;
  }

  @Override
  public TripState onHighFreqGps(HighFreqGps highFreqGps) {
    return DriveStates.STAY;
  }

  @Override
  public TripState onGps(GPS gps) {
    return DriveStates.STAY;
  }

  @Override
  public TripState handleMaxTripTime() {
    return DriveStates.STAY;
  }

  @Override
  public TripState getNextState() {
    return DriveStates.STAY;
  }

}
