package com.gallevo.sdk.internal;

import com.gallevo.sdk.cdetectorlib.CGps;
import com.gallevo.sdk.data.GPS;

public final class GpsSnapshot extends CGps {

  /**
   * Arguments are passed to the parent in the same order as declared.
   */
  public GpsSnapshot(double latitude, double longitude, int horizontalAccuracy, double speed,
                     int heading, int altitude,
                     int altitudeVerticalAccuracy, int headingVerticalAccuracy, long timestamp,
                     double averagedSpeed) {
    super(latitude, longitude, horizontalAccuracy, speed, heading, altitude,
        altitudeVerticalAccuracy, headingVerticalAccuracy, timestamp, averagedSpeed);
  }

  public GpsSnapshot(GPS gps) {
    // The GPS fields are passed positionally, so this order determines which parameter each one
    // fills; the course (the fix's bearing) goes into the heading slot.
    this(
        gps.latitude, gps.longitude, gps.horizontalAccuracy, gps.rawSpeed, gps.course, gps.altitude,
        gps.verticalAccuracy,
        (int) gps.heading, gps.timestamp, gps.estimatedSpeed
    );
  }
}
