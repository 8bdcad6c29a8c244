/*
 * Tracks one trip while it runs. The constructor fills the Trip record with start metadata, device
 * details and fixed thresholds. onGps adds up distance and keeps a live ActiveDriveInfo snapshot.
 * onHighFreqGps feeds fixes to a GpsSpeedTracker, whose callback stores the latest smoothed fix at
 * driving speed; getHighFreqGps primes the tracker with the last raw high-frequency fix and
 * returns that stored fix. end() closes the trip, computes its duration, distance, average speed
 * and a SpeedProfile P99 speed from the data store, sends two GPS usage events, then sets
 * activeDriveInfo and the tracker to null, so onGps and onHighFreqGps must not be called after it.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import com.gallevo.sdk.ActiveDriveInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Trip;

import java.util.ArrayList;

public final class ActiveTrip {
  /**
   * Trip record filled in by the constructor and completed by end(); the reference is final but
   * its fields change.
   */
  public final Trip trip = new Trip();

  /**
   * Metres summed between consecutive smoothed positions in onGps, compared against the snapshot's
   * recorded distance to decide when to rebuild it.
   */
  public double distance = 0.0;
  /**
   * Starts at -1.0 so that, through Math.max in onGps, the first fix's estimated speed replaces it
   * unless that speed is below -1.
   */
  public double maxEstimatedSpeed = -1.0;
  public boolean isManual = false;
  /** Set once {@link #end} has been called for this trip. */
  public boolean endRequested = false;

  private final Context context;

  /**
   * Last fix passed to onGps; it starts the next distance segment and supplies the snapshot's
   * current location and speed.
   */
  GPS previousGps = null;
  /**
   * Most recent onGps fix accepted by GpsUtils.isDrivingSpeed; slower fixes leave it unchanged.
   */
  GPS lastValidGps = null;
  /**
   * Latest smoothed fix from the tracker callback that passed the driving-speed check; returned by
   * getHighFreqGps.
   */
  private HighFreqGps highFreqGps = null;
  /**
   * Last raw fix given to onHighFreqGps, used to prime the tracker.
   */
  private HighFreqGps lastHighFreqGps;

  private ActiveDriveInfo activeDriveInfo;

  private GpsSpeedTracker smoother;

  private ActiveTrip(long tripTimestampMillis,
                     String trackingId,
                     @Nullable String sessionId,
                     @NonNull InsurancePeriod drivingPeriodNative,
                     TripStartReason tripStartReason,
                     Context context,
                     VehicleType vehicleTypeEnum) {
    // Logs an inconsistent combination without rejecting it: a manual trip with a null or empty
    // tracking id, or any other start reason with a non-empty one. E.g. Manual with "" gives true
    // == true and logs; Auto with "abc" gives false == false and logs.
    if ((tripStartReason == TripStartReason.Manual) == isBlank(trackingId)) {
      GallevoLogger.error("ActiveTrip", "ActiveTrip", "%s trip with invalid tracking id: %s",
          tripStartReason.name(), trackingId);
    }

    this.isManual = tripStartReason == TripStartReason.Manual;
    // Null ids are stored as empty strings; buildDriveInfo turns them back into null through
    // emptyToNull.
    this.trip.trackingId = (trackingId == null) ? "" : trackingId;
    this.trip.sessionId = (sessionId == null) ? "" : sessionId;
    this.trip.insurancePeriod = drivingPeriodNative;
    this.trip.timestamp = tripTimestampMillis;
    this.trip.accelerometerFrequency = 5;
    this.trip.buildNumber = SdkUtils.getSdkVersion();
    this.trip.deviceMode = "Device";
    this.trip.deviceVersion = AndroidApiHelper.apiVersion;
    this.trip.deviceType = getDeviceModel();
    this.trip.minDriveSpeedMPS = 2.2351999282836914;
    this.trip.maxIdleTimeSeconds = 300;
    this.trip.tripTypeV2 = TripType.Drive; /* Default trip type */
    this.trip.tripEndReason = "";
    this.trip.tripStartReason = tripStartReason;
    // Must run before the next line, which reads this.context for the country code.
    this.context = context.getApplicationContext();
    this.trip.countryCode = TripUtil.getCountryCode(this.context);
    this.trip.isDedicatedVehicleType = vehicleTypeEnum != VehicleType.Unknown;
    this.trip.vehicleType = vehicleTypeEnum;
    try {
      PackageInfo gmsPackageInfo =
          context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
      // The long version code is cast to int; if the Play services package is not found, the catch
      // stores -1 instead.
      int apiVersion = (int) PackageInfoCompat.getLongVersionCode(gmsPackageInfo);
      this.trip.playServicesVersion = apiVersion;
    } catch (PackageManager.NameNotFoundException e) {
      this.trip.playServicesVersion = -1;
    }

    // Each smoothed reading becomes a copy of its original GPS with the estimated speed and
    // smoothed coordinates replaced, wrapped as a HighFreqGps; the isReset flag is not used.
    smoother = new GpsSpeedTracker(new GpsSpeedTracker.SpeedReadingListener() {
      @Override
      public final void onReading(RawLocation smoothed, boolean isReset) {
        GPS original = smoothed.gps;
        GallevoLogger.verbose("ActiveTrip$1",
            "processEstimatedSpeed", "active trip gps timestamp: %d", original.timestamp);

        GPS.Builder builder = new GPS.Builder(original);
        builder
            .setEstimatedSpeed(smoothed.speed)
            .setSmoothedLatitude(smoothed.latitude)
            .setSmoothedLongitude(smoothed.longitude);

        HighFreqGps highFreqGps = new HighFreqGps.Builder(builder.build()).build();
        ActiveTrip.this.updateHighFreqGps(highFreqGps);
      }
    });

    // Builds the first snapshot so onGps can read activeDriveInfo on its first call.
    buildDriveInfo();
  }

  private void updateHighFreqGps(HighFreqGps highFreqGps) {
    if (GpsUtils.isDrivingSpeed(highFreqGps)) {
      this.highFreqGps = highFreqGps;
    }
  }

  public static String getDeviceModel() {
    return android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL;
  }

  @Nullable
  public final HighFreqGps getHighFreqGps() {
    // Priming happens on every call once any high-frequency fix has arrived; before that the
    // tracker is untouched and null may be returned.
    if (lastHighFreqGps != null) {
      //Prime the sliding windows
      smoother.prime(lastHighFreqGps);
    }
    return highFreqGps;
  }

  public static ActiveTrip create(
      final long tripTimestampMillis,
      final String trackingId,
      final @Nullable String sessionId,
      final @NonNull InsurancePeriod insurancePeriod,
      final TripStartReason tripStartReason,
      Context context,
      VehicleType vehicleType) {
    return new ActiveTrip(
        tripTimestampMillis, trackingId, sessionId, insurancePeriod, tripStartReason, context,
        vehicleType);
  }

  public final void end(final String reason,
                        boolean isValid,
                        DataStore dataStore,
                        long endTimestampMillis) {
    this.endRequested = true;
    // Manual trips always take the given end time and are valid. For other trips, -1 means no end
    // time: the trip gets zero duration and is marked invalid.
    if (this.isManual) {
      this.trip.timestampEnd = endTimestampMillis;
      this.trip.isValid = true;
    } else if (endTimestampMillis == -1) {
      this.trip.timestampEnd = this.trip.timestamp;
      this.trip.isValid = false;
    } else {
      this.trip.timestampEnd = endTimestampMillis;
      this.trip.isValid = isValid;
    }

    // In seconds; e.g. a start of 1 000 000 ms and an end of 1 600 000 ms give 600.0.
    this.trip.driveTime = (this.trip.timestampEnd - this.trip.timestamp) / 1000.0;

    if (this.trip.isValid) {
      this.trip.distance = TripUtil.getTripTrailDistance(dataStore, trip);
      // A zero duration would divide by zero, so the average falls back to -1.0. E.g. 6 000 m over
      // 600 s gives 10.0.
      if (0.0 != this.trip.driveTime) {
        this.trip.averageSpeed = this.trip.distance / this.trip.driveTime;
      } else {
        this.trip.averageSpeed = -1.0;
      }

      ArrayList<GPS> gpsInTrail = dataStore.getGpsPoints(
          this.trip.timestamp, this.trip.timestampEnd);
      SpeedProfile curve = new SpeedProfile(gpsInTrail);
      double p99 = curve.getP99Speed();
      // The P99 speed is kept only if it exceeds the average speed; otherwise max speed is -1.0.
      this.trip.maxSpeed = (p99 > this.trip.averageSpeed) ? p99 : -1.0;
    } else {
      this.trip.distance = 0.0;
      this.trip.averageSpeed = -1.0;
      this.trip.maxSpeed = -1.0;
    }

    this.trip.tripEndReason = (reason == null) ? "" : reason;
    this.activeDriveInfo = null;

    this.smoother.initWindows();
    this.smoother = null;

    /** Send GPS analytics */
    long timestampStart = this.trip.timestamp;
    long timestampEnd = this.trip.timestampEnd;

    // The first event counts GPS points between trip start and end. The second counts points from
    // trip end up to now and reports the time elapsed since the end.
    int gpsCount =
        dataStore.getDataPoints(GPS.class, timestampStart, timestampEnd, -1).size();
    GpsUsageEvent.send(context, GpsUsageEvent.UsageKind.inTrip,
        timestampEnd - timestampStart, this.trip.tripStartReason.name(), gpsCount);

    timestampStart = Clock.currentTimeMillis();
    timestampEnd = this.trip.timestampEnd;

    gpsCount =
        dataStore.getDataPoints(GPS.class, timestampEnd, timestampStart, -1).size();
    GpsUsageEvent.send(context, GpsUsageEvent.UsageKind.afterTripEnd, timestampStart - timestampEnd,
        this.trip.tripEndReason, gpsCount);
  }

  public final void onGps(GPS gps) {
    this.maxEstimatedSpeed = Math.max(this.maxEstimatedSpeed, gps.estimatedSpeed);
    if (GpsUtils.isDrivingSpeed(gps)) {
      this.lastValidGps = gps;
    }

    if (previousGps != null) {
      this.distance += GpsUtils.distanceMeters(this.previousGps.smoothedLatitude,
          this.previousGps.smoothedLongitude, gps.smoothedLatitude, gps.smoothedLongitude);
    }
    previousGps = gps;

    // Rebuilds the snapshot once distance exceeds the snapshot's value by more than 20 m, or while
    // the snapshot still has no location. E.g. snapshot at 100 m and distance now 121 m: rebuilt.
    if (this.distance - this.activeDriveInfo.distanceMeters > 20
        || this.activeDriveInfo.currentLocation == null) {
      buildDriveInfo();
    }
  }

  public final void onHighFreqGps(HighFreqGps highFreqGps) {
    lastHighFreqGps = highFreqGps;
    smoother.addFix(highFreqGps);
  }

  public final ActiveDriveInfo buildDriveInfo() {
    ActiveDriveInfo driveInfo = new ActiveDriveInfo();
    driveInfo.startTimeMillis = this.trip.timestamp;
    // The drive id is the start timestamp as a decimal string.
    driveInfo.driveId = ((Long) this.trip.timestamp).toString();
    driveInfo.distanceMeters = this.distance;
    driveInfo.sessionId = TripUtil.emptyToNull(this.trip.sessionId);
    driveInfo.trackingId = TripUtil.emptyToNull(this.trip.trackingId);
    driveInfo.insurancePeriod = TripUtil.toInsurancePeriod(this.trip.insurancePeriod);
    driveInfo.currentLocation = (this.previousGps == null) ? null
        : new LocationPoint(this.previousGps.smoothedLatitude,
            this.previousGps.smoothedLongitude);
    // With no previous fix the timestamp is 0, so whenever the clock reads above 30 000 ms the age
    // exceeds 30 s; speed is then -1.0 and previousGps is never dereferenced. A real fix older
    // than 30 s also yields -1.0.
    long timestamp = (this.previousGps != null) ? this.previousGps.timestamp : 0;
    driveInfo.currentSpeed =
        (Clock.currentTimeMillis() - timestamp > 30000L) ? -1.0
            : this.previousGps.estimatedSpeed;
    this.activeDriveInfo = driveInfo;

    return driveInfo;
  }

  /**
   * True for null or the empty string; whitespace-only strings count as non-blank.
   */
  private static boolean isBlank(String str) {
    return str == null || str.isEmpty();
  }

}
