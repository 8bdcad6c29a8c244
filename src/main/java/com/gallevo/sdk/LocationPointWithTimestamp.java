package com.gallevo.sdk;

/**
 * A location and the time it was passed.
 */
public class LocationPointWithTimestamp {
    public LocationPoint location;
    /**
     * Milliseconds; the location is kept as given, not copied.
     */
    public long timestampMillis;

    public LocationPointWithTimestamp(LocationPoint location, long timestampMillis) {
        this.location = location;
        this.timestampMillis = timestampMillis;
    }
}
