package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.DataPointBuilder;
import com.gallevo.sdk.internal.InternalEventType;

/**
 * An event detected during a drive, from its start to its end.
 */
public class Event extends DataPoint {
    public static final Creator<Event> CREATOR = new DataPointCreator<>(Event.class);

    public InternalEventType eventType;
    /** Name of the detector that reported the event. */
    public String eventDetectorId;
    public long timestampEnd;
    public double latitudeStart;
    public double longitudeStart;
    public double latitudeEnd;
    public double longitudeEnd;
    /** Severity in the detector's own scale. */
    public int severity;
    /** Detector-specific details, as JSON. */
    public String data;
    /** True if the event is reported to the app. */
    public boolean prod;

    public Event() {
    }

    public Event(Event original) {
        // Copies every field; a new field must be added here or Builder(Event) drops it.
        super(original);
        eventType = original.eventType;
        eventDetectorId = original.eventDetectorId;
        timestampEnd = original.timestampEnd;
        latitudeStart = original.latitudeStart;
        longitudeStart = original.longitudeStart;
        latitudeEnd = original.latitudeEnd;
        longitudeEnd = original.longitudeEnd;
        severity = original.severity;
        data = original.data;
        prod = original.prod;
    }

    public String getDetectorId() {
        return eventDetectorId;
    }

    @Override
    public int uploadSizeBytes() {
        // 57 fixed bytes (8 + 4 + 8 + 32 + 4 + 1) plus the chars of the detector id and data, null
        // adding 0: id "x" with no data gives 58.
        return 8 + 4 + 8 + 4 * 8 + 4 + 1 + (eventDetectorId == null ? 0 : eventDetectorId.length())
                + (data == null ? 0 : data.length());
    }

    /**
     * Size of an accident event on upload. Its collision details travel in {@link #data}, which
     * {@link #uploadSizeBytes()} already counts, so the estimate is the same as for other events.
     */
    public int uploadSizeBytesForAccident() {
        return uploadSizeBytes();
    }

    @Override
    public String toString() {
        return "Event{" + eventType + ", " + eventDetectorId + ", " + timestamp + ".." + timestampEnd + "}";
    }

    /**
     * Builds an Event; the end time starts equal to the start time.
     */
    public static class Builder extends DataPointBuilder<Event> {
        private final Event event;

        public Builder(InternalEventType eventType, String eventDetectorId, long timestamp, boolean prod) {
            event = new Event();
            event.eventType = eventType;
            event.eventDetectorId = eventDetectorId;
            event.timestamp = timestamp;
            // The end starts equal to the start, so an instant event needs no setTimestampEnd.
            event.timestampEnd = timestamp;
            event.prod = prod;
        }

        public Builder(Event original) {
            // Edits a copy; the original event stays as it was.
            event = new Event(original);
        }

        public Builder setTimestampEnd(long timestampEnd) {
            event.timestampEnd = timestampEnd;
            return this;
        }

        public Builder setStartLocation(double latitude, double longitude) {
            event.latitudeStart = latitude;
            event.longitudeStart = longitude;
            return this;
        }

        public Builder setEndLocation(double latitude, double longitude) {
            event.latitudeEnd = latitude;
            event.longitudeEnd = longitude;
            return this;
        }

        public Builder setSeverity(int severity) {
            event.severity = severity;
            return this;
        }

        public Builder setData(String data) {
            event.data = data;
            return this;
        }

        @Override
        public Event build() {
            // Returns the same instance every time; setters called after build still change it.
            return event;
        }
    }
}
