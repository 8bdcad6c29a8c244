package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPointBuilder;
import com.gallevo.sdk.internal.DataPoint;

/**
 * A motion sensor sample: acceleration, rotation rate, attitude and proximity.
 */
public class Motion extends DataPoint {
    public static final Creator<Motion> CREATOR = new DataPointCreator<>(Motion.class);

    public double accelerationX;
    public double accelerationY;
    public double accelerationZ;
    public double gyroscopeX;
    public double gyroscopeY;
    public double gyroscopeZ;
    public double roll;
    public double pitch;
    public double yaw;
    public double quaternionW;
    public double quaternionX;
    public double quaternionY;
    public double quaternionZ;
    /** True when the proximity sensor reported something near the screen (2 cm or less). */
    public boolean proximity;
    /** When the SDK received the sample, as opposed to when it was taken. */
    public long receivedAtTimestamp;

    public Motion() {
    }

    /**
     * Copies every field one by one; a field added to Motion must be added here too, or
     * Builder(Motion) drops it from the copy.
     */
    public Motion(Motion original) {
        super(original);
        accelerationX = original.accelerationX;
        accelerationY = original.accelerationY;
        accelerationZ = original.accelerationZ;
        gyroscopeX = original.gyroscopeX;
        gyroscopeY = original.gyroscopeY;
        gyroscopeZ = original.gyroscopeZ;
        roll = original.roll;
        pitch = original.pitch;
        yaw = original.yaw;
        quaternionW = original.quaternionW;
        quaternionX = original.quaternionX;
        quaternionY = original.quaternionY;
        quaternionZ = original.quaternionZ;
        proximity = original.proximity;
        receivedAtTimestamp = original.receivedAtTimestamp;
    }

    /**
     * @return the magnitude of the acceleration in the X-Y plane
     */
    public double accelerationXYMagnitude() {
        // Leaves out Z; for X = 3 and Y = 4 it gives 5.
        return Math.sqrt(accelerationX * accelerationX + accelerationY * accelerationY);
    }

    /**
     * A fixed 121 for every sample.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 105 + 8;
    }

    /**
     * Builds a Motion, optionally starting from a copy of another one.
     */
    public static class Builder extends DataPointBuilder<Motion> {
        /**
         * The one instance build() returns; setters called after build() change that returned
         * Motion too.
         */
        private final Motion point;

        public Builder() {
            point = new Motion();
        }

        /**
         * Starts from a copy, so setters leave the original untouched.
         */
        public Builder(Motion original) {
            point = new Motion(original);
        }

        /**
         * Each setter returns the builder, so calls chain; a later call overwrites an earlier
         * value of the same field.
         */
        public Builder setTimestamp(long timestamp) {
            point.timestamp = timestamp;
            return this;
        }

        public Builder setAccelerationX(double accelerationX) {
            point.accelerationX = accelerationX;
            return this;
        }

        public Builder setAccelerationY(double accelerationY) {
            point.accelerationY = accelerationY;
            return this;
        }

        public Builder setAccelerationZ(double accelerationZ) {
            point.accelerationZ = accelerationZ;
            return this;
        }

        public Builder setGyroscopeX(double gyroscopeX) {
            point.gyroscopeX = gyroscopeX;
            return this;
        }

        public Builder setGyroscopeY(double gyroscopeY) {
            point.gyroscopeY = gyroscopeY;
            return this;
        }

        public Builder setGyroscopeZ(double gyroscopeZ) {
            point.gyroscopeZ = gyroscopeZ;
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

        public Builder setQuaternionW(double quaternionW) {
            point.quaternionW = quaternionW;
            return this;
        }

        public Builder setQuaternionX(double quaternionX) {
            point.quaternionX = quaternionX;
            return this;
        }

        public Builder setQuaternionY(double quaternionY) {
            point.quaternionY = quaternionY;
            return this;
        }

        public Builder setQuaternionZ(double quaternionZ) {
            point.quaternionZ = quaternionZ;
            return this;
        }

        public Builder setProximity(boolean proximity) {
            point.proximity = proximity;
            return this;
        }

        /**
         * Separate from setTimestamp: that one is when the sample was taken, this one when the SDK
         * received it.
         */
        public Builder setReceivedAtTimestamp(long receivedAtTimestamp) {
            point.receivedAtTimestamp = receivedAtTimestamp;
            return this;
        }

        /**
         * No checks: fields never set stay 0 or false.
         */
        @Override
        public Motion build() {
            return point;
        }
    }
}
