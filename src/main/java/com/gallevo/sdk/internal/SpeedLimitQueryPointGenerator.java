/*
 * Picks the trip trail entries flagged as speed-limit points and pairs each one with the GPS
 * sample that has exactly the same timestamp, producing snapshots for speed-limit queries. GPS
 * samples with estimated speed are fetched for the time range, and their timestamps are copied
 * into a parallel list for binary search. A match combines the trail point's position and course
 * with the sample's raw speed, while unmatched points are left out and their timestamps logged.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.TripTrail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SpeedLimitQueryPointGenerator {

  /**
   * Given a time range and the list of trip trails, this method computes the speed-limit query
   * points.
   */
  public static List<LocationSnapshot> computeSpeedLimitQueryPoints(
      final DataStore dataPointSource, final long startTime, final long endTime,
      final List<TripTrail> aTripTrail) {
    List<TripTrail> markedPoints = new ArrayList<>();
    for (TripTrail trail : aTripTrail) {
      if (trail.isSpeedLimitPoint) {
        markedPoints.add(trail);
      }
    }
    List<HighFreqGps> gpsSpeedValues =
        GPSUtility.getHighFreqGPSWithEstimatedSpeed(dataPointSource, startTime, endTime);

    List<Long> gpsTimestamps = new ArrayList<>();
    for (int i = 0; i < gpsSpeedValues.size(); ++i) {
      gpsTimestamps.add(gpsSpeedValues.get(i).timestamp);
    }

    List<LocationSnapshot> speedLimitPoints = new ArrayList<>();
    List<TripTrail> missedMarkedPoints = new ArrayList<>();
    for (int i = 0; i < markedPoints.size(); ++i) {
      TripTrail markedPoint = markedPoints.get(i);

      // binarySearch expects gpsTimestamps in ascending order and returns a non-negative index
      // only on an exact match; that index maps back into gpsSpeedValues because both lists share
      // one order.
      int gpsIndex = Collections.binarySearch(gpsTimestamps, markedPoint.timestamp);
      if (gpsIndex > -1) {
        GPS gpsPoint = gpsSpeedValues.get(gpsIndex);
        LocationSnapshot locationSnapshot = new LocationSnapshot();
        locationSnapshot.speedLimitBeginTimestamp = markedPoint.timestamp;
        locationSnapshot.rawSpeed = gpsPoint.rawSpeed;
        locationSnapshot.latitude = markedPoint.latitude;
        locationSnapshot.longitude = markedPoint.longitude;
        locationSnapshot.course = markedPoint.course;

        speedLimitPoints.add(locationSnapshot);

      } else {
        missedMarkedPoints.add(markedPoint);
      }
    }

    if (!missedMarkedPoints.isEmpty()) {
      StringBuilder stringBuilder =
          new StringBuilder(Long.toString(missedMarkedPoints.get(0).timestamp));
      // Joins the missed timestamps with commas, so misses at 1000 and 2500 produce "1000, 2500".
      for (int i = 1; i < missedMarkedPoints.size(); ++i) {
        stringBuilder.append(", ").append(missedMarkedPoints.get(i).timestamp);
      }
      String errorMessage =
          "Speed limit marked pts in Trip Trail don't match GPS timestamp: " + stringBuilder;
      GallevoLogger.debugTagged("SpeedLimitQueryPointGenerator",
          "computeSpeedLimitQueryPoints", errorMessage);
      RuntimeException unexpectedPathError = new RuntimeException(errorMessage);
    }
    return speedLimitPoints;
  }
}
