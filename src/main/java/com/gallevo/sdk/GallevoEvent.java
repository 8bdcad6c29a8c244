package com.gallevo.sdk;

/**
 * An event detected during a drive.
 */
public class GallevoEvent {
    public GallevoEventType eventType;
    public long startTimestampMillis;
    public long endTimestampMillis;
    public LocationPoint startLocation;
    public LocationPoint endLocation;
    /**
     * Defaults to NOT_AVAILABLE, not null. speedingInfo and turnDirection stay null for other
     * event types.
     */
    public GallevoEventSeverity severity = GallevoEventSeverity.NOT_AVAILABLE;
    /** Set for {@link GallevoEventType#SPEEDING} events. */
    public SpeedingInfo speedingInfo;
    /** Set for left and right {@link GallevoEventType#HARD_TURN} events. */
    public GallevoTurnDirection turnDirection;

    /**
     * Speeds of a speeding event in meters per second; -1 where unknown.
     */
    public static class SpeedingInfo {
        public double speedLimit = -1;
        public double maxSpeed = -1;
        public double avgSpeed = -1;
    }
}
