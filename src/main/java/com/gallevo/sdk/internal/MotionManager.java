/*
 * Merges readings from several motion sensors into one shared Motion.Builder, guarded by the
 * instance lock. handleStart registers the sensors and schedules SampleTask on the executor. Each
 * run of SampleTask builds a Motion from the builder and posts it to the listener, which create
 * wires to store the motion in the DataStore. handleStop unregisters the sensors, cancels the task
 * and replaces the executor, and it relies on handleStart having set motionTask.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.gallevo.sdk.data.Motion;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class MotionManager extends MotionSensorListener {

    /**
     * Divisor applied to the base sensor interval to get the sampling interval.
     */
    private int samplingFactor;

    private GravityFilter      orientationFilter;
    private ScheduledFuture<?> motionTask;
    private MotionListener     listener;
    private GallevoScheduledExecutor executor;

    /**
     * These hold the latest gravity and magnetic vectors and the last rotation matrix that was
     * computed successfully; all start null. handleStop clears the first two but keeps
     * rotationMatrix.
     */
    private float[]            gravity                  = null;
    private float[]            magneticField            = null;
    private float[]            rotationMatrix           = null;


    // Variables used for Motion Creation
    private Motion.Builder motionBuilder = new Motion.Builder();

    /**
     * samplingFactor is fixed at 5, so samples are taken at one fifth of MIN_SUSTAINABLE_INTERVAL.
     */
    private MotionManager(Context context, MotionListener listener) {
        super(context);
        this.listener = listener;
        this.samplingFactor = 5;
        this.executor = new GallevoScheduledExecutor(new NamedThreadFactory("ZDExecService2"));
        this.orientationFilter = new GravityFilter();
    }

    /**
     * The listener stamps each motion with its receive time before storing it; its main-thread
     * assertion requires that onMotion calls arrive on the main thread.
     */
    static MotionManager create(Context context, DataStore dataStore) {
        MotionListener listener = new MotionListener() {
            @Override
            public void onMotion(Motion motion) {
                ThreadAssertions.assertOnMainThread();
                Motion receivedMotion = new Motion.Builder(motion)
                        .setReceivedAtTimestamp(Clock.currentTimeMillis())
                        .build();
                dataStore.addDataPoint(receivedMotion);
            }
        };
        return new MotionManager(context, listener);
    }

    static Motion snapshot(MotionManager motionManager) {
        // Locks the same monitor as the synchronized sensor and lifecycle methods, so a snapshot
        // never sees a builder that is halfway through an update.
        synchronized (motionManager) {
            return motionManager.motionBuilder.build();
        }
    }

    public interface MotionListener {
        void onMotion(Motion motion);
    }

    private final class SampleTask implements Runnable {

        /**
         * Takes a snapshot of the current motion values and hands it to the listener.
         */
        public final void run() {
            // The sample time is set on the built Motion after the lock is released, so it marks
            // when the sample was taken, not when the sensors last reported.
            final Motion motion = snapshot(MotionManager.this);
            motion.timestamp = Clock.currentTimeMillis();
            // Posting hands the motion off the executor thread; the listener from create asserts
            // it runs on the main thread.
            ZdHandlers.postWithContext(getContext(), new Runnable() {
                @Override
                public void run() {
                    listener.onMotion(motion);
                }
            });
        }
    }

    // Derives pitch, roll and yaw from the rotation matrix built from gravity and magnetic field.
    private void updateOrientation() {
        // The matrix is rebuilt only when both vectors are known. If getRotationMatrix returns
        // false, the previous rotationMatrix stays in use.
        if (gravity != null && magneticField != null) {
            float[] R = new float[9];
            if (SensorManager.getRotationMatrix(R, null, gravity, magneticField)) {
                rotationMatrix = R;
            }
        }
        if (rotationMatrix != null) {
            // Angles come from the row-major 3x3 matrix; the identity matrix gives pitch
            // asin(0)=0, roll atan2(0,1)=0 and yaw atan2(0,1)=0.
            motionBuilder.setPitch(Math.asin(-rotationMatrix[5]));
            motionBuilder.setRoll(Math.atan2(-rotationMatrix[2], rotationMatrix[8]));
            motionBuilder.setYaw(Math.atan2(rotationMatrix[3], rotationMatrix[4]));
        }
    }

    // Rotates the device-frame sample into the world frame using the rotation matrix.
    private void updateAcceleration(float[] sample) {

        float[] linearAcceleration = null;
        // Until a rotation matrix exists, the builder's acceleration fields keep their previous
        // values.
        if (rotationMatrix != null) {
            int expectedValuesLength      = 3;
            float[] values                = new float[expectedValuesLength];

            // World-frame vector = rotationMatrix × sample; with the identity matrix the sample
            // passes through unchanged.
            values[0] = (rotationMatrix[0] * sample[0] + rotationMatrix[1] * sample[1] + rotationMatrix[2] * sample[2]);
            values[1] = (rotationMatrix[3] * sample[0] + rotationMatrix[4] * sample[1] + rotationMatrix[5] * sample[2]);
            values[2] = (rotationMatrix[6] * sample[0] + rotationMatrix[7] * sample[1] + rotationMatrix[8] * sample[2]);

            linearAcceleration = values;

        }
        if (linearAcceleration != null) {
            motionBuilder.setAccelerationX(linearAcceleration[0]);
            motionBuilder.setAccelerationY(linearAcceleration[1]);
            motionBuilder.setAccelerationZ(linearAcceleration[2]);
        }

    }

    @Override
    protected synchronized void handleStop() {
        // Unregistering first stops new readings before the vectors are cleared.
        unregisterSensors();
        gravity = null;
        magneticField = null;
        // cancel(false) lets a sample already running finish. The get waits up to 5 seconds and
        // ignores every outcome, and the task is interrupted only if it is still not done after
        // that.
        motionTask.cancel(false);

        try {
            motionTask.get(5, TimeUnit.SECONDS);
        } catch (CancellationException | ExecutionException | InterruptedException | TimeoutException e) {
        }
        if (!motionTask.isDone()) {
            motionTask.cancel(true);
        }
        // After shutdown this executor cannot take new tasks, so a fresh one is created for the
        // next handleStart on this instance.
        executor.shutdown();
        executor = new GallevoScheduledExecutor(new NamedThreadFactory("ZDExecService2"));
        GallevoLogger.debugTagged("MotionManager", "handleStop", "Stopped motion updates", new Object[0]);
    }

    @Override
    protected synchronized void handleStart() {

        // Sampling interval is 1/samplingFactor of the base sensor interval.
        int interval = (int)((1.0f / samplingFactor) * MIN_SUSTAINABLE_INTERVAL);

        // Without a magnetometer the fixed vector is used, so updateOrientation can still build a
        // matrix from gravity.
        if (!isSensorAvailable(Sensor.TYPE_MAGNETIC_FIELD)) {
            // Fixed magnetic field (micro-Tesla, X, Y and Z axis) used when no magnetometer is present
            magneticField = new float[]{ 11, 54, -21 };
        }

        // interval is MIN_SUSTAINABLE_INTERVAL divided by samplingFactor (5), with the float
        // product truncated to int.
        registerSensor(Sensor.TYPE_PROXIMITY, interval);

        registerSensor(Sensor.TYPE_LINEAR_ACCELERATION, interval);
        // When linear acceleration is missing, raw accelerometer data is registered instead, and
        // the TYPE_ACCELEROMETER branch of onSensorChanged removes gravity itself.
        if (!isSensorAvailable(Sensor.TYPE_LINEAR_ACCELERATION)) {
            // We use raw acceleration when linear acceleration is not available.
            registerSensor(Sensor.TYPE_ACCELEROMETER, interval);
        } else {
            registerSensor(Sensor.TYPE_LINEAR_ACCELERATION, interval);
        }
        registerSensor(Sensor.TYPE_GYROSCOPE, interval);

        // Integer division halves the interval and rounds down, so an interval of 20001 gives
        // 10000 for the three orientation sensors.
        int halfInterval = interval / 2;
        registerSensor(Sensor.TYPE_MAGNETIC_FIELD, halfInterval);
        registerSensor(Sensor.TYPE_GRAVITY, halfInterval);
        registerSensor(Sensor.TYPE_ROTATION_VECTOR, halfInterval);
        // The delay is in microseconds, and with a fixed delay each sample is scheduled from the
        // end of the previous run.
        motionTask = executor.scheduleWithFixedDelay(new SampleTask(), interval, interval, TimeUnit.MICROSECONDS);

        GallevoLogger.debugTagged("MotionManager", "handleStart", "Started motion updates", new Object[0]);

    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // Null events, events without values, and values rejected by hasInvalidValues are dropped
        // before any state changes.
        if (event == null || event.values == null || hasInvalidValues(event.values)){
            return;
        }

        switch (event.sensor.getType()) {
            case Sensor.TYPE_GYROSCOPE:
                motionBuilder.setGyroscopeX(event.values[0]);
                motionBuilder.setGyroscopeY(event.values[1]);
                motionBuilder.setGyroscopeZ(event.values[2]);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticField = event.values.clone();
                updateOrientation();
                break;
            case Sensor.TYPE_PROXIMITY:
                // A reading of 2 or less counts as near: 0 gives true and 5 gives false.
                boolean proximity = event.values[0] > 2 ? false :true;
                motionBuilder.setProximity(proximity);
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                updateAcceleration(event.values); // this is linear accel already with gravity removed
                break;
            case Sensor.TYPE_ACCELEROMETER:
                // Gravity is estimated by filtering the raw accelerometer and then subtracted.
                if (orientationFilter != null) {
                    // A null result from the filter means no gravity estimate yet, and the sample
                    // is then dropped.
                    float[] filteredGravity = orientationFilter.filter(event.values, Clock.currentTimeMillis());
                    if (filteredGravity != null) {
                        gravity = filteredGravity;
                        updateOrientation();
                        // Linear acceleration is the raw reading minus estimated gravity; raw (0,
                        // 0, 9.9) with gravity (0, 0, 9.8) gives about (0, 0, 0.1).
                        float[] linearAcceleration = {
                                event.values[0] - filteredGravity[0],
                                event.values[1] - filteredGravity[1],
                                event.values[2] - filteredGravity[2]
                        };
                        updateAcceleration(linearAcceleration);
                    }
                }
                break;
            case Sensor.TYPE_GRAVITY:
                gravity = event.values.clone();
                updateOrientation();
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                float[] q = new float[4];
                // The scalar part w is taken from index 3 when the sensor supplies four or more
                // values.
                if (event.values.length >= 4) {
                    q[0] = event.values[3];
                } else {
                    // w is derived from the unit quaternion constraint, clamped to zero
                    q[0] = 1.0f - event.values[0] * event.values[0] - event.values[1] * event.values[1] - event.values[2] * event.values[2];
                    // For x=0.6, y=0, z=0 this gives 1 − 0.36 = 0.64, so w = 0.8; a negative
                    // remainder from rounding gives w = 0.
                    q[0] = q[0] > 0 ? (float) Math.sqrt(q[0]) : 0;
                }
                q[1] = event.values[0];
                q[2] = event.values[1];
                q[3] = event.values[2];
                // The builder receives x, y and z from the event and w from q[0], which is either
                // read from the event or derived above.
                motionBuilder.setQuaternionX(q[1]);
                motionBuilder.setQuaternionY(q[2]);
                motionBuilder.setQuaternionZ(q[3]);
                motionBuilder.setQuaternionW(q[0]);
                break;
        }
    }

}
