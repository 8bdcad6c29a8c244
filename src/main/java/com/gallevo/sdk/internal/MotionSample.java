/*
 * Wraps a motion reading as the detector library's CMotion, passing the accelerometer, gyroscope,
 * orientation, proximity and timestamp values to the superclass.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.cdetectorlib.CMotion;
import com.gallevo.sdk.data.Motion;

public final class MotionSample extends CMotion {
    /**
     * The arguments go to CMotion unchanged, in the same order, with no unit conversion.
     */
    public MotionSample(
            double accelerationX,
            double accelerationY,
            double accelerationZ,
            double gyroscopeX,
            double gyroscopeY,
            double gyroscopeZ,
            double roll,
            double pitch,
            double yaw,
            boolean nearPhone,
            long timestamp) {
        super(
                accelerationX,
                accelerationY,
                accelerationZ,
                gyroscopeX,
                gyroscopeY,
                gyroscopeZ,
                roll,
                pitch,
                yaw,
                nearPhone,
                timestamp);
    }

    /**
     * Copies every field from an SDK Motion in the order the other constructor expects; the
     * proximity flag becomes the library's nearPhone argument.
     */
    public MotionSample(Motion motion) {
        this(
                motion.accelerationX,
                motion.accelerationY,
                motion.accelerationZ,
                motion.gyroscopeX,
                motion.gyroscopeY,
                motion.gyroscopeZ,
                motion.roll,
                motion.pitch,
                motion.yaw,
                motion.proximity,
                motion.timestamp);
    }
}
