package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * Start and end time of a drive, kept for cleanup.
 */
public class TripTimestampPoint extends DataPoint {
    public static final Creator<TripTimestampPoint> CREATOR = new DataPointCreator<>(TripTimestampPoint.class);

    public long timestampEnd;

    public TripTimestampPoint() {
    }

    /**
     * Sets the inherited timestamp as the start.
     */
    public TripTimestampPoint(long timestamp, long timestampEnd) {
        this.timestamp = timestamp;
        this.timestampEnd = timestampEnd;
    }

    /**
     * A fixed 16 for every point.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 8;
    }
}
