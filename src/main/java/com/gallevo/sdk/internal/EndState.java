/*
 * Terminal trip state: every event hook and getNextState return NO_TRANSITION, so no input moves
 * the machine on from END. The work happens in process, which uses context.state to choose a
 * teardown. It stops timers and location updates and saves or discards the drive. It then re-arms
 * background detection through the live GallevoImpl2 instance, if one exists.
 */
package com.gallevo.sdk.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public final class EndState extends DriveState {

  public EndState(final TripStateMachine tripStateMachine) {
    super(TripState.END, tripStateMachine);
  }

  @Override
  public final TripState onGps(final GPS gps) {
    return NO_TRANSITION;
  }

  @Override
  public final TripState onActivity(@NonNull final RecognizedActivity activity) {
    return NO_TRANSITION;
  }

  @Override
  public final TripState onHighFreqGps(final HighFreqGps highFreqGps) {
    return NO_TRANSITION;
  }

  @Override
  public final TripState onMotion(final Motion motion) {
    return NO_TRANSITION;
  }

  @Override
  public final TripState onMessage(final String message) {
    return NO_TRANSITION;
  }

  @Nullable
  @Override
  public final TripState getNextState() {
    return NO_TRANSITION;
  }

  @Override
  public final void process(final StateContext context, @NonNull final TripManager tripManager,
                            @Nullable final Placeholder placeholder) {
    // Read once up front and reused by both save paths, the IN_DRIVE group and MANUAL_DRIVE.
    final String endReason = context.log.getTripEndReason();
    synchronized (placeholder) {

    }
    // May be null; the teardown switch still runs, and only the geofence and beacon step after it
    // is skipped.
    final GallevoImpl2 instance = GallevoImpl2.peekInstance();
    switch (context.state) {
      // Ending from these states is not expected, so the transition is only logged and nothing is
      // stopped.
      case START:
      case END_ON_PAUSE:
      case TEARDOWN:
        logIllegalTransition(context.state);
        break;
      // No break: a partial trip is refreshed first and then falls through to the same
      // save-and-stop sequence as an active drive.
      case PARTIAL_TRIP:
        tripManager.refreshTrip();
      case IN_DRIVE:
      case DRIVE_ENDING:
      case DRIVE_ENDING_BY_WALKING:
        tripManager.stopAndSaveActiveDrive(endReason);
        tripManager.stopTripTimer();
        tripManager.stopLocationUpdates();
        break;
      // A possible drive that was never confirmed is ended at the current time as "FalseDetection"
      // instead of being saved, and its tagging is stopped.
      case MAYBE_IN_DRIVE:
        tripManager.endMaybeInDriveTrip(
            Clock.currentTimeMillis(), "FalseDetection");
        tripManager.stopTripTimer();
        tripManager.stopLocationUpdates();
        tripManager.getTripLog().stopTagging();
        break;
      // Only location updates are stopped here; there is no trip timer or drive to end.
      case HIGH_POWER_READY_FOR_DRIVE:
        tripManager.stopLocationUpdates();
        break;
      case MANUAL_DRIVE:
        tripManager.stopAndSaveActiveDrive(endReason);
        tripManager.stopTripTimer();
        tripManager.stopLocationUpdates();
        break;
      default:
        break;
    }

    // Geofences are marked inactive and refreshed only when auto tracking is on, while the beacon
    // scan check runs whenever an instance exists.
    if (instance != null) {
      instance.releaseResources();
      if (instance.isAutoTrackingEnabled()) {
        instance.getGeofenceManager().setTripActive(false);
        instance.getGeofenceManager().refreshGeofences();
      }
      BeaconScanner.mayBeStartTripDetectionBeaconScan(instance.getContext());
      GallevoLogger.debug("EndState", "onTransitionFrom",
          "mayBeStartTripDetectionBeaconScan called from END state.");
    }
  }

  @Override
  protected final TripState onDriveDetectionMode(
      final GallevoDriveDetectionMode driveDetectionMode) {
    return NO_TRANSITION;
  }
}
