package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * Speed limits along a drive.
 */
public class SpeedLimitDataPoint extends DataPoint {
    public static final Creator<SpeedLimitDataPoint> CREATOR = new DataPointCreator<>(SpeedLimitDataPoint.class);

    /** The speed limit service's answer for the drive, as received. */
    public byte[] speedLimitData;

    public SpeedLimitDataPoint() {
    }

    /**
     * Keeps the given array itself, not a copy.
     */
    public SpeedLimitDataPoint(long timestamp, byte[] speedLimitData) {
        this.timestamp = timestamp;
        this.speedLimitData = speedLimitData;
    }

    /**
     * Grows with the data; 500 bytes give 508, null gives 8.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + (speedLimitData == null ? 0 : speedLimitData.length);
    }
}
