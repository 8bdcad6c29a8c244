package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.EventType;
import com.gallevo.sdk.internal.GpsPriority;

/**
 * Stand-in for the native detector library's event (SWIG class, library not available): a plain
 * Java value holding what a detector reports.
 */
public class CEvent {
    private EventType eventType = EventType.Unknown;
    private String eventDetectorId = "";
    private long timestamp;
    private long timestampEnd;
    private double latitudeStart;
    private double longitudeStart;
    private double latitudeEnd;
    private double longitudeEnd;
    private GpsPriority severity = GpsPriority.NOT_AVAILABLE;
    private String data = "";

    public CEvent() {
    }

    public CEvent(EventType eventType, String eventDetectorId, long timestamp, long timestampEnd,
                  double latitudeStart, double longitudeStart, double latitudeEnd, double longitudeEnd,
                  GpsPriority severity, String data) {
        this.eventType = eventType;
        this.eventDetectorId = eventDetectorId;
        this.timestamp = timestamp;
        this.timestampEnd = timestampEnd;
        this.latitudeStart = latitudeStart;
        this.longitudeStart = longitudeStart;
        this.latitudeEnd = latitudeEnd;
        this.longitudeEnd = longitudeEnd;
        this.severity = severity;
        this.data = data;
    }

    public EventType getEventType() {
        return eventType;
    }

    public EventType getType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public String getEventDetectorId() {
        return eventDetectorId;
    }

    public String getDetectorId() {
        return eventDetectorId;
    }

    public void setEventDetectorId(String eventDetectorId) {
        this.eventDetectorId = eventDetectorId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestampEnd() {
        return timestampEnd;
    }

    public void setTimestampEnd(long timestampEnd) {
        this.timestampEnd = timestampEnd;
    }

    public double getLatitudeStart() {
        return latitudeStart;
    }

    public void setLatitudeStart(double latitudeStart) {
        this.latitudeStart = latitudeStart;
    }

    public double getLongitudeStart() {
        return longitudeStart;
    }

    public void setLongitudeStart(double longitudeStart) {
        this.longitudeStart = longitudeStart;
    }

    public double getLatitudeEnd() {
        return latitudeEnd;
    }

    public void setLatitudeEnd(double latitudeEnd) {
        this.latitudeEnd = latitudeEnd;
    }

    public double getLongitudeEnd() {
        return longitudeEnd;
    }

    public void setLongitudeEnd(double longitudeEnd) {
        this.longitudeEnd = longitudeEnd;
    }

    public GpsPriority getSeverity() {
        return severity;
    }

    public void setSeverity(GpsPriority severity) {
        this.severity = severity;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
