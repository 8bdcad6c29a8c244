package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * Speed limits along a drive.
 */
public class SpeedLimitDataPoint extends DataPoint {
    public static final Creator<SpeedLimitDataPoint> CREATOR = new DataPointCreator<>(SpeedLimitDataPoint.class);

    public String speedLimitData;

    public SpeedLimitDataPoint() {
    }

    @Override
    public int uploadSizeBytes() {
        return 8 + 8;
    }
}
