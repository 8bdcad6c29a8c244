package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

/**
 * This class is used to determine the validity of a trip
 * Initialize the object by calling start(startTime)
 * Feed the GPS signals by calling processGps(gps)
 * When the trip finishes, call finish() to know if the trip data is valid
 */
public final class TripValidDetector {
  private static final String TAG = "TripValidDetector";

  private static final double platform_speed_threshold_meter_per_second = 7.5; // 27 km / h
  private static final long validityEvaluationInterval = 8 * 60 * 1000; // 8 minutes
  private static final int minimumGpsSignalToBeValid = 5;

  private static final double maxValidHorizontalAccuracyInMeters = 65.0;

  private static final double maxPlausibleDist = 50; // 50 meters
  private static final double maxPotentialDist = 200; // 200 meters

  /**
   * A value of -1 means start() has not been called, and processGps then ignores every point.
   */
  private long startTime = -1;

  // Number of GPS points at or above the speed threshold
  private int validGpsCount;

  // First valid GPS processed
  private GPS lastGps;

  // Maximum distance from start in meters
  private double maxDisplacement;

  // Elapsed time
  private long elapsedMillis;

  //If trip has already been decided valid/invalid
  private boolean decided;

  // Whether the final result is valid or not
  private Boolean result = null;

  public TripValidDetector() {
    reset();
  }

  // reset parameters
  private void reset() {
    validGpsCount = 0;
    lastGps = null;
    maxDisplacement = 0;
    startTime = -1;
    elapsedMillis = 0;
    decided = false;
    result = null;
  }

  // Start evaluating a trip validity
  public final void start(final long startTime) {
    reset();
    this.startTime = startTime;
  }

  // Finish evaluating trip validity at the end of a trip
  public final boolean finish() {
    // A verdict already reached at the 8-minute mark wins over a new check at finish. finish()
    // also resets state, so it must be called only once per trip.
    boolean res = decided ? result : checkValid();
    reset();
    return res;
  }

  // Process GPS point
  public final Boolean processGps(final GPS gps) {
    if (startTime == -1) {
      // Before start(), this returns null, because result is only set once a verdict is reached.
      return result;
    }

    // GPS points with poor horizontal accuracy are not considered
    if (gps.horizontalAccuracy > maxValidHorizontalAccuracyInMeters) {
      return result;
    }

    if (decided){
      // once decided, no updates are required
      return result;
    }

    // Points that arrive after a verdict, or that are too inaccurate, do not update the elapsed
    // time.
    elapsedMillis = gps.timestamp - startTime;

    if (gps.estimatedSpeed >= platform_speed_threshold_meter_per_second) {
      validGpsCount++;
    }

    // First valid GPS
    if (lastGps == null) {
      // Displacement is always measured from the first accurate point, since lastGps is never
      // moved afterwards.
      lastGps = gps;
      maxDisplacement = 0;
    } else {
      maxDisplacement =
          Math.max(maxDisplacement, GpsUtils.distanceMeters(lastGps.latitude, lastGps.longitude, gps.latitude, gps.longitude));
    }

    // Returns null until 8 minutes have passed since startTime.
    if (elapsedMillis >= validityEvaluationInterval) {
      result = checkValid();
      decided = true;
    }
    return result;
  }

  private boolean checkValid() {
    // The rules apply in order. Under 50 m is always invalid. Otherwise five fast points make the
    // trip valid. Otherwise 200 m or less is invalid, and beyond that a time limit applies.
    if (maxDisplacement < maxPlausibleDist) {
      GallevoLogger.debugTagged(TAG, "checkValid", "Trip invalid: maxDisplacement: %f [%d - %d]", maxDisplacement, startTime, startTime + elapsedMillis);
      return false;
    }
    if (validGpsCount >= minimumGpsSignalToBeValid) {
      GallevoLogger.debugTagged(TAG, "checkValid", "Trip valid: validGPSCount: %d [%d - %d]", validGpsCount, startTime, startTime + elapsedMillis);
      return true;
    } else if (maxDisplacement <= maxPotentialDist) {
      GallevoLogger.debugTagged(TAG, "checkValid", "Trip invalid: maxDisplacement: %f [%d - %d]", maxDisplacement, startTime, startTime + elapsedMillis);
      return false;
    } else {
      // Expected time in seconds grows linearly with the displacement
      double expectedTime = maxDisplacement * 35.6 - 7000.0;
      // This is integer division, so the elapsed time is truncated to whole seconds before the
      // comparison.
      double elapsedTime = elapsedMillis / 1000;
      GallevoLogger.debugTagged(TAG, "checkValid", "Trip validity: expectedTime: %f elapsedTime: %f maxDisplacement: %f [%d - %d]",
                     expectedTime, elapsedTime, maxDisplacement, startTime, startTime + elapsedMillis);
      return (elapsedTime <= expectedTime);
    }
  }
}
