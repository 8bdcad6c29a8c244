package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPointBuilder;
import com.gallevo.sdk.internal.DataPoint;

/**
 * A location fix.
 */
public class GPS extends DataPoint {
    public static final Creator<GPS> CREATOR = new DataPointCreator<>(GPS.class);

    public double latitude;
    public double longitude;
    public int altitude;
    /** Degrees; -1 when unknown. */
    public int course;
    public double heading;
    /** Meters. */
    public int horizontalAccuracy;
    public int verticalAccuracy;
    /** Speed reported by the location provider, m/s. */
    public double rawSpeed;
    /** Smoothed speed, m/s. */
    public double estimatedSpeed;
    public double smoothedLatitude;
    public double smoothedLongitude;
    /**
     * Separate from timestamp; both start at 0 until set.
     */
    public long receivedAtTimestamp;

    public GPS() {
    }

    public GPS(GPS original) {
        // Copies every field; a new field must be added here or Builder(GPS) drops it.
        super(original);
        latitude = original.latitude;
        longitude = original.longitude;
        altitude = original.altitude;
        course = original.course;
        heading = original.heading;
        horizontalAccuracy = original.horizontalAccuracy;
        verticalAccuracy = original.verticalAccuracy;
        rawSpeed = original.rawSpeed;
        estimatedSpeed = original.estimatedSpeed;
        smoothedLatitude = original.smoothedLatitude;
        smoothedLongitude = original.smoothedLongitude;
        receivedAtTimestamp = original.receivedAtTimestamp;
    }

    @Override
    public int uploadSizeBytes() {
        // A fixed 80 plus 8, whatever the field values.
        return 8 + 80;
    }

    /**
     * Builds a GPS, optionally starting from a copy of another one.
     */
    public static class Builder extends DataPointBuilder<GPS> {
        private final GPS point;

        public Builder() {
            // Fields start at 0, so course reads 0 rather than -1 unless setCourse is called.
            point = new GPS();
        }

        public Builder(GPS original) {
            // Works on a copy, so the setters leave the original point unchanged.
            point = new GPS(original);
        }

        public Builder setTimestamp(long timestamp) {
            point.timestamp = timestamp;
            return this;
        }

        public Builder setLatitude(double latitude) {
            point.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            point.longitude = longitude;
            return this;
        }

        public Builder setAltitude(int altitude) {
            point.altitude = altitude;
            return this;
        }

        public Builder setCourse(int course) {
            point.course = course;
            return this;
        }

        public Builder setHeading(double heading) {
            point.heading = heading;
            return this;
        }

        public Builder setHorizontalAccuracy(int horizontalAccuracy) {
            point.horizontalAccuracy = horizontalAccuracy;
            return this;
        }

        public Builder setVerticalAccuracy(int verticalAccuracy) {
            point.verticalAccuracy = verticalAccuracy;
            return this;
        }

        public Builder setRawSpeed(double rawSpeed) {
            point.rawSpeed = rawSpeed;
            return this;
        }

        public Builder setEstimatedSpeed(double estimatedSpeed) {
            point.estimatedSpeed = estimatedSpeed;
            return this;
        }

        public Builder setSmoothedLatitude(double smoothedLatitude) {
            point.smoothedLatitude = smoothedLatitude;
            return this;
        }

        public Builder setSmoothedLongitude(double smoothedLongitude) {
            point.smoothedLongitude = smoothedLongitude;
            return this;
        }

        public Builder setReceivedAtTimestamp(long receivedAtTimestamp) {
            point.receivedAtTimestamp = receivedAtTimestamp;
            return this;
        }

        @Override
        public GPS build() {
            // Returns the same instance every time; setters called after build still change it, so
            // build once.
            return point;
        }
    }
}
