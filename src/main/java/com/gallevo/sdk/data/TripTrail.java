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

    /**
     * @return a trail point at the position of a GPS fix, with its course taken from the fix
     */
    public static TripTrail getTripTrailPoint(GPS gps) {
        TripTrail point = new TripTrail();
        point.timestamp = gps.timestamp;
        point.latitude = gps.latitude;
        point.longitude = gps.longitude;
        point.course = gps.course;
        point.isSpeedLimitPoint = false;
        return point;
    }

    @Override
    public int uploadSizeBytes() {
        return 8 + 25;
    }
}
