package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * Air pressure sample.
 */
public class Barometer extends DataPoint {
    public static final Creator<Barometer> CREATOR = new DataPointCreator<>(Barometer.class);

    /** hPa. */
    public double pressure;
    public long receivedAtTimestamp;

    public Barometer() {
    }

    public Barometer(long timestamp, double pressure) {
        this.timestamp = timestamp;
        this.pressure = pressure;
    }

    @Override
    public int uploadSizeBytes() {
        return 8 + 16;
    }
}
