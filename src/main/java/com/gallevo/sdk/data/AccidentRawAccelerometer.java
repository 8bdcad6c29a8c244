package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * Raw accelerometer sample kept around a possible accident.
 */
public class AccidentRawAccelerometer extends DataPoint {
    public static final Creator<AccidentRawAccelerometer> CREATOR = new DataPointCreator<>(AccidentRawAccelerometer.class);

    public double accelerationX;
    public double accelerationY;
    public double accelerationZ;
    /**
     * Not set by the constructor, so it stays 0 unless assigned.
     */
    public long receivedAtTimestamp;

    public AccidentRawAccelerometer() {
    }

    public AccidentRawAccelerometer(long timestamp, double accelerationX, double accelerationY, double accelerationZ) {
        this.timestamp = timestamp;
        this.accelerationX = accelerationX;
        this.accelerationY = accelerationY;
        this.accelerationZ = accelerationZ;
    }

    @Override
    public int uploadSizeBytes() {
        // 8 plus 32 for the three 8-byte axes and receivedAtTimestamp.
        return 8 + 32;
    }
}
