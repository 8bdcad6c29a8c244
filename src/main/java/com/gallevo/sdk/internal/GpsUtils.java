/*
 * Provides GPS helpers: a haversine great-circle distance, conversion of an Android Location or a
 * smoothed sample into the GPS data type, and a driving-speed test on the estimated speed.
 */
package com.gallevo.sdk.internal;

import android.location.Location;

import com.gallevo.sdk.data.GPS;

public final class GpsUtils {
	 /**
	  * Uses the haversine formula on a sphere of radius 6,371,000 m; the inputs are in degrees and
	  * the result is in meters, so one degree of latitude along a meridian gives about 111,195 m.
	  */
	 public static double distanceMeters(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {
		double earthRadius = 6371000.0D;

		double deltaLatitude = Math.toRadians(latitudeB-latitudeA);

		double deltaLongitude = Math.toRadians(longitudeB-longitudeA);

		double d = Math.sin(deltaLatitude/2) * Math.sin(deltaLatitude/2)
				+ Math.sin(deltaLongitude/2) * Math.sin(deltaLongitude/2)
				* Math.cos(Math.toRadians(latitudeA))
				* Math.cos(Math.toRadians(latitudeB));
		// atan2 of sqrt(d) and sqrt(1 - d) gives half the central angle, and it stays stable for
		// near-zero and near-antipodal distances.
		return earthRadius * 2.0D * Math.atan2(Math.sqrt(d), Math.sqrt(1.0D-d));
	}

	public static GPS fromLocation(Location location) {
		// The elapsed-realtime nanoseconds are divided down to milliseconds before Clock converts
		// them to wall time, so the timestamp does not depend on the location's own wall-clock
		// time field.
		long timestamp = Clock
				.toWallTime(location.getElapsedRealtimeNanos() / 1000000L);

		// The int casts truncate, so an altitude of 12.9 m is stored as 12.
		GPS.Builder gpsBuilder = new GPS.Builder().setTimestamp(timestamp)
				.setAltitude((int)location.getAltitude())
				.setLatitude(location.getLatitude())
				.setLongitude(location.getLongitude());

		// Optional fields are set only when the Location reports them, so the builder keeps its
		// defaults otherwise.
		if (location.hasBearing()) {
			gpsBuilder.setCourse((int)location.getBearing());
		}

		if (location.hasAccuracy()) {
			gpsBuilder.setHorizontalAccuracy((int)location.getAccuracy());
		}

		if (location.hasSpeed()) {
			gpsBuilder.setRawSpeed(location.getSpeed());
		}

		if (location.hasVerticalAccuracy()) {
			gpsBuilder.setVerticalAccuracy((int)location.getVerticalAccuracyMeters());
		}

		return gpsBuilder.build();
	}

	public static boolean isDrivingSpeed(GPS gps) {
		// Estimated speeds above 100 are rejected outright; the estimate is compared against
		// 2.2352 m/s, so 10 gives true while 1.5 and 150 give false.
		if (gps.estimatedSpeed <= 100.0D) {
			int metersPerSecond = TimeIntervals.ZERO;

			// about 5 mph
			if (gps.estimatedSpeed >= 2.2351999282836914D) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies every raw field from the sample's GPS, then takes the estimated speed and the
	 * smoothed coordinates from the sample itself.
	 */
	public static GPS fromSmoothedSample(RawLocation sample) {
		GPS realGps = sample.gps;
		
		GPS gps = new GPS.Builder()
		.setTimestamp(realGps.timestamp)
		.setReceivedAtTimestamp(realGps.receivedAtTimestamp)
		.setAltitude(realGps.altitude)
		.setLatitude(realGps.latitude)
		.setLongitude(realGps.longitude)
		.setCourse(realGps.course)
		.setHorizontalAccuracy(realGps.horizontalAccuracy)
		.setVerticalAccuracy(realGps.verticalAccuracy)
		.setRawSpeed(realGps.rawSpeed)
		.setEstimatedSpeed(sample.speed)
		.setSmoothedLatitude(sample.latitude)
		.setSmoothedLongitude(sample.longitude)
		.build();
		
		return gps;
	}


}
