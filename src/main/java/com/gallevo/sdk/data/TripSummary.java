package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A trip with the data uploaded along with it: its events, trail, insight, detectors, vehicle
 * and, for the sensor join, its sensor data.
 */
public class TripSummary extends DataPoint {
    public static final Creator<TripSummary> CREATOR = new DataPointCreator<>(TripSummary.class);

    public Trip trip;
    public int tripSummaryVersion;
    /**
     * Lists start empty rather than null, so the loops below can iterate without checks.
     */
    public List<Event> events = new ArrayList<>();
    public List<TripTrail> tripTrail = new ArrayList<>();
    public TripInsight tripInsight;
    public byte[] speedLimitData;
    public List<DetectorInfo> prodDetectors = new ArrayList<>();
    public List<DetectorInfo> nonProdDetectors = new ArrayList<>();
    public Vehicle vehicle;
    /** True if events or trail points were left out to keep the summary small. */
    public boolean isTrimmed;
    public int maxNumEventsToUpload = 1000;
    public int maxNumTripTrailsToUpload = 10000;
    public boolean summaryOnly;
    public String experimentId;
    public List<GPS> gpsList = new ArrayList<>();
    public List<Motion> motionList = new ArrayList<>();
    public List<DistractedDrivingPhoneState> distractedDrivingPhoneStateList = new ArrayList<>();
    /** True once the sensor lists above were joined in for a sensor-join upload. */
    public boolean isSensorDataIncluded;

    public TripSummary() {
    }

    /**
     * @return true if points of this class are part of a trip summary
     */
    public static boolean isPartOfTripSummary(Class<?> dataClass) {
        // Exact class match: a PartialTrip is not counted as a Trip.
        return dataClass == Trip.class || dataClass == Event.class || dataClass == TripTrail.class
                || dataClass == TripInsight.class || dataClass == SpeedLimitDataPoint.class
                || dataClass == DetectorInfo.class || dataClass == Vehicle.class;
    }

    /**
     * @return true if points of this class are uploaded with a trip summary's sensor join
     */
    public static boolean isPartOfTripSummarySensorJoin(Class<?> dataClass) {
        // Exact class match as well, so HighFreqGps points are not counted as GPS.
        return dataClass == GPS.class || dataClass == Motion.class
                || dataClass == DistractedDrivingPhoneState.class;
    }

    @Override
    public int uploadSizeBytes() {
        // Only trip, events, trail and speedLimitData count; insight, detectors, vehicle and the
        // sensor lists add nothing.
        int size = 8 + 4 + (trip == null ? 0 : trip.uploadSizeBytes());
        for (Event event : events) {
            size += event.uploadSizeBytes();
        }
        for (TripTrail point : tripTrail) {
            size += point.uploadSizeBytes();
        }
        // A trip of 204, two events of 50 each and no trail or speed data give 316.
        return size + (speedLimitData == null ? 0 : speedLimitData.length);
    }
}
