package com.gallevo.sdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Base of the SDK's motion sensor listeners: registers the sensors a subclass asks for and
 * starts and stops it once.
 */
public abstract class MotionSensorListener implements SensorEventListener {
    /** Slowest sensor interval, in microseconds, at which motion is still sampled usefully. */
    protected static final int MIN_SUSTAINABLE_INTERVAL = 100_000;
    /** One second in microseconds, the base of the accident detection sampling periods. */
    protected static final int DETECTION_FREQUENCY = 1_000_000;

    protected final Context context;
    private final SensorManager sensorManager;
    private boolean started;

    protected MotionSensorListener(Context context) {
        this.context = context.getApplicationContext();
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Registers the sensors and starts sampling. */
    protected abstract void handleStart();

    /** Stops sampling; the sensors are unregistered with {@link #unregisterSensors()}. */
    protected abstract void handleStop();

    public final synchronized void start() {
        if (!started) {
            started = true;
            handleStart();
        }
    }

    public final synchronized void stop() {
        if (started) {
            started = false;
            handleStop();
        }
    }

    protected final boolean isSensorAvailable(int type) {
        return sensorManager != null && sensorManager.getDefaultSensor(type) != null;
    }

    /**
     * Listens to the default sensor of this type, if the device has one.
     *
     * @param samplingPeriodUs the wanted interval between samples, in microseconds
     */
    protected final synchronized void registerSensor(int type, int samplingPeriodUs) {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, samplingPeriodUs);
        }
    }

    protected final synchronized void unregisterSensors() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * @return true if a reading holds a NaN or infinite value, which the SDK drops
     */
    protected static boolean hasInvalidValues(float[] values) {
        for (float value : values) {
            if (Float.isNaN(value) || Float.isInfinite(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
