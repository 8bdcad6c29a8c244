package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPointBuilder;
import com.gallevo.sdk.internal.DataPoint;

/**
 * Attitude sample kept around a possible accident.
 */
public class AccidentMotion extends DataPoint {
    public static final Creator<AccidentMotion> CREATOR = new DataPointCreator<>(AccidentMotion.class);

    public double roll;
    public double pitch;
    public double yaw;
    public long receivedAtTimestamp;

    public AccidentMotion() {
    }

    public AccidentMotion(AccidentMotion original) {
        // super copies the base fields such as timestamp; a new field must be copied here too or
        // Builder(AccidentMotion) drops it.
        super(original);
        roll = original.roll;
        pitch = original.pitch;
        yaw = original.yaw;
        receivedAtTimestamp = original.receivedAtTimestamp;
    }

    @Override
    public int uploadSizeBytes() {
        // 8 plus 32 for the four 8-byte fields roll, pitch, yaw and receivedAtTimestamp.
        return 8 + 32;
    }

    /**
     * Builds a AccidentMotion, optionally starting from a copy of another one.
     */
    public static class Builder extends DataPointBuilder<AccidentMotion> {
        private final AccidentMotion point;

        public Builder() {
            point = new AccidentMotion();
        }

        public Builder(AccidentMotion original) {
            // Works on a copy, so the setters leave the original unchanged.
            point = new AccidentMotion(original);
        }

        public Builder setTimestamp(long timestamp) {
            point.timestamp = timestamp;
            return this;
        }

        public Builder setRoll(double roll) {
            point.roll = roll;
            return this;
        }

        public Builder setPitch(double pitch) {
            point.pitch = pitch;
            return this;
        }

        public Builder setYaw(double yaw) {
            point.yaw = yaw;
            return this;
        }

        public Builder setReceivedAtTimestamp(long receivedAtTimestamp) {
            point.receivedAtTimestamp = receivedAtTimestamp;
            return this;
        }

        @Override
        public AccidentMotion build() {
            // Returns the same instance every time; setters called after build still change it.
            return point;
        }
    }
}
