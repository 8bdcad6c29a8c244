package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * A point of the trail of a drive.
 */
public class TripTrail extends DataPoint {
    public static final Creator<TripTrail> CREATOR = new DataPointCreator<>(TripTrail.class);

    public double latitude;
    public double longitude;
    public double course;
    public boolean isSpeedLimitPoint;

    public TripTrail() {
    }

    @Override
    public int uploadSizeBytes() {
        return 8 + 25;
    }
}
