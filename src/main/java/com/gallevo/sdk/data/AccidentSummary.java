package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.DataStore;
import com.gallevo.sdk.internal.TripUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What is uploaded about a possible accident: the accident event, the trip it happened in, the
 * trail and events of the trip before it and the sensor data around it.
 */
public class AccidentSummary extends DataPoint {
    public static final Creator<AccidentSummary> CREATOR = new DataPointCreator<>(AccidentSummary.class);

    /** Events of the twenty minutes before the accident are kept when a summary is trimmed. */
    public static final long TWENTY_MINS_MILLIS = 20 * 60 * 1000L;
    /** Sensor data is taken from this long before the accident ... */
    private static final long SENSOR_WINDOW_BEFORE_MILLIS = 10 * 1000L;
    /** ... to this long after it. */
    private static final long SENSOR_WINDOW_AFTER_MILLIS = 15 * 1000L;

    public Event accidentEvent;
    public Trip trip;
    /** True for the summary sent right away, false for the final one. */
    public boolean immediate;
    public List<TripTrail> tripTrail = new ArrayList<>();
    public List<Event> events = new ArrayList<>();
    public CollisionSensorData collisionSensorData = new CollisionSensorData();

    /**
     * Sensor data around the accident.
     */
    public static class CollisionSensorData {
        public List<GPS> gpsList = new ArrayList<>();
        public List<AccidentRawAccelerometer> rawAccelerometerList = new ArrayList<>();
        public List<AccidentMotion> accidentMotionList = new ArrayList<>();
    }

    public AccidentSummary() {
    }

    /**
     * Builds the summary of the accident event from the data store. The raw accelerometer data
     * around the accident may still be buffered: the store is flushed and read again, up to
     * maxAttempts reads in all.
     *
     * @return the summary, or null if the trip has no accelerometer data around the accident
     */
    public static AccidentSummary createAccidentSummary(Event event, DataStore dataStore, Trip trip,
                                                        boolean immediate, int maxAttempts) {
        // The window runs 10 s before to 15 s after the event: an event at 100000 ms reads 90000
        // to 115000.
        long sensorStart = event.timestamp - SENSOR_WINDOW_BEFORE_MILLIS;
        long sensorEnd = event.timestamp + SENSOR_WINDOW_AFTER_MILLIS;
        List<AccidentRawAccelerometer> rawAccelerometer = new ArrayList<>();
        // Stops at the first non-empty read; with maxAttempts of 0 or less nothing is read and
        // null is returned.
        for (int attempt = 0; attempt < maxAttempts && rawAccelerometer.isEmpty(); attempt++) {
            // The first read skips the flush; later reads flush buffered points into the store
            // first.
            if (attempt > 0) {
                dataStore.flush(true);
            }
            rawAccelerometer = dataStore.getDataPoints(AccidentRawAccelerometer.class, sensorStart, sensorEnd, -1);
        }
        if (rawAccelerometer.isEmpty()) {
            return null;
        }
        // From here on trip must be non-null, as its timestamp bounds the trail and the events.
        AccidentSummary summary = new AccidentSummary();
        summary.timestamp = event.timestamp;
        summary.accidentEvent = event;
        summary.trip = trip;
        summary.immediate = immediate;
        // Trail and events run from trip start to the accident, not to the end of the sensor
        // window.
        summary.tripTrail = new ArrayList<>(TripUtil.getTripTrail(dataStore, trip.timestamp, event.timestamp));
        summary.events = new ArrayList<>(dataStore.getDataPoints(Event.class, trip.timestamp, event.timestamp, -1));
        summary.collisionSensorData.rawAccelerometerList = rawAccelerometer;
        // GPS and motion lists may come back empty; only accelerometer data is required.
        summary.collisionSensorData.gpsList = dataStore.getDataPoints(GPS.class, sensorStart, sensorEnd, -1);
        summary.collisionSensorData.accidentMotionList =
                dataStore.getDataPoints(AccidentMotion.class, sensorStart, sensorEnd, -1);
        return summary;
    }

    /**
     * @return true if points of this class are part of an accident summary
     */
    public static boolean isPartOfAccidentSummary(Class<?> dataClass) {
        // Keep in step with the classes createAccidentSummary reads; no other class is part of a
        // summary.
        return dataClass == Trip.class || dataClass == Event.class || dataClass == TripTrail.class
                || dataClass == GPS.class || dataClass == AccidentRawAccelerometer.class
                || dataClass == AccidentMotion.class;
    }

    @Override
    public int uploadSizeBytes() {
        // 8 plus 1 for immediate, then the nested parts; a null event or trip adds 0.
        int size = 8 + 1 + (accidentEvent == null ? 0 : accidentEvent.uploadSizeBytes())
                + (trip == null ? 0 : trip.uploadSizeBytes());
        for (TripTrail point : tripTrail) {
            size += point.uploadSizeBytes();
        }
        for (Event e : events) {
            size += e.uploadSizeBytes();
        }
        for (GPS gps : collisionSensorData.gpsList) {
            size += gps.uploadSizeBytes();
        }
        for (AccidentRawAccelerometer sample : collisionSensorData.rawAccelerometerList) {
            size += sample.uploadSizeBytes();
        }
        for (AccidentMotion sample : collisionSensorData.accidentMotionList) {
            size += sample.uploadSizeBytes();
        }
        return size;
    }
}
