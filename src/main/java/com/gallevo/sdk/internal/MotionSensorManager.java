/*
 * Registers accelerometer, orientation and pressure sensors, using the rotation vector sensor or
 * else the magnetic field sensor for orientation. Each sensor event becomes an AccidentMotion,
 * AccidentRawAccelerometer or Barometer with a wall-clock timestamp and is posted through
 * ZdHandlers to the MotionListener. Accelerometer samples also feed a GravityEstimator, whose
 * latest output in gravity is paired with magnetic field readings to build a rotation matrix.
 * Orientation is reduced to a quaternion and turned into roll, pitch and yaw in buildMotion. The
 * inherited handleStart and handleStop hooks register and unregister the sensors.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.Barometer;

/**
 * Collects accelerometer, attitude and barometer samples and posts them to a listener.
 */
public final class MotionSensorManager extends MotionSensorListener {

  private MotionListener listener;
  private GravityEstimator filter;
  /**
   * Starts as (0, 0, GRAVITY_EARTH) so magnetic field readings that arrive before the first
   * accelerometer sample still get a rotation matrix; it is replaced after each accelerometer
   * event.
   */
  private float gravity[];

  public interface MotionListener {

    void onMotion(AccidentMotion motion);

    void onRawAccelerometer(AccidentRawAccelerometer rawAccelerometer);

    void onBarometer(Barometer barometer);
  }


  MotionSensorManager(Context ctx, MotionListener listener) {
    super(ctx);
    this.listener = listener;
    this.filter = new GravityEstimator();
    this.gravity = new float[] {0, 0, SensorManager.GRAVITY_EARTH};
  }

  @Override
  protected synchronized void handleStart() {
    GallevoLogger.debugTagged("RawMotionManager", "handleStart", "Started raw motion updates");

    // Set up accelration listener
    int accelerometerSamplingPeriod = (int) (DETECTION_FREQUENCY * 0.01F);
    // Both the accelerometer and the orientation periods are DETECTION_FREQUENCY times 0.01,
    // truncated to int; the barometer below uses 0.2, twenty times larger.
    registerSensor(Sensor.TYPE_ACCELEROMETER, accelerometerSamplingPeriod);

    int rotationVectorFrequency = (int) (DETECTION_FREQUENCY * 0.01F);
    // The rotation vector sensor is not always available; fall back to the magnetic field sensor
    if (isSensorAvailable(Sensor.TYPE_ROTATION_VECTOR)) {
      registerSensor(Sensor.TYPE_ROTATION_VECTOR, rotationVectorFrequency);
    } else if (isSensorAvailable(Sensor.TYPE_MAGNETIC_FIELD)){
      registerSensor(Sensor.TYPE_MAGNETIC_FIELD, rotationVectorFrequency);
    } else {
      String error = "Raw Motion Manager: No Rotation Vector Available";
      GallevoLogger.debugTagged("RawMotionManager", "handleStart", error);
      new RuntimeException(error);
    }

    final int barometerUpdateFrequency =
        (int) (DETECTION_FREQUENCY * 0.2F);
    registerSensor(Sensor.TYPE_PRESSURE, barometerUpdateFrequency);
  }

  @Override
  protected synchronized void handleStop() {
    unregisterSensors();
    GallevoLogger.debugTagged("RawMotionManager", "handleStop", "Stopped raw motion updates");
  }

  @Override
  public synchronized void onSensorChanged(SensorEvent event) {

    if (event == null || event.values == null) {
      return;
    }

    // An event with any value rejected by hasInvalidValues is dropped entirely, so nothing is
    // posted for it.
    if (hasInvalidValues(event.values)) {
      return;
    }

    float[] values;
    long timestamp;

    // SensorEvent timestamps are in nanoseconds. Dividing by 1,000,000 gives milliseconds, for
    // example 5,000,000,000 becomes 5000, which Clock.toWallTime then converts.
    timestamp = Clock.toWallTime(event.timestamp / 1000000);
    final Runnable handleActivity;

    switch (event.sensor.getType()) {
      case Sensor.TYPE_MAGNETIC_FIELD:
        values = new float[9];
        // When getRotationMatrix returns false, no motion is posted for this reading.
        if (SensorManager.getRotationMatrix(values, null, gravity, event.values)) {
          float attitude[] = new float[3];
          // The quaternion vector part is worked out from matrix entries (row-major 3x3) and then
          // passed to buildMotion as three values.
          attitude[0] = Math.copySign(
              (float) Math.sqrt(Math.max(0f, 1 + values[0] - values[4] - values[8])) / 2,
              values[7] - values[5]);
          // Each component takes its size from diagonal entries, clamped at 0 before the square
          // root, and its sign from a pair of off-diagonal entries. For the identity matrix all
          // three are 0, and buildMotion then gives a scalar of 1 and angles of 0.
          attitude[1] = Math.copySign(
              (float) Math.sqrt(Math.max(0f, 1 - values[0] + values[4] - values[8])) / 2,
              values[2] - values[6]);
          attitude[2] = Math.copySign(
              (float) Math.sqrt(Math.max(0f, 1 - values[0] - values[4] + values[8])) / 2,
              values[3] - values[1]);
          final AccidentMotion motion = buildMotion(attitude, timestamp);
          handleActivity = new Runnable() {
            @Override
            public void run() {
              listener.onMotion(motion);
            }
          };
        } else {
          handleActivity = null;
        }
        break;

      case Sensor.TYPE_ROTATION_VECTOR:
        // Rotation vector values are already a quaternion, so they are passed on as they are
        final AccidentMotion motion = buildMotion(event.values, timestamp);
        handleActivity = new Runnable() {
          @Override
          public void run() {
            listener.onMotion(motion);
          }
        };
        break;

      case Sensor.TYPE_ACCELEROMETER:
        final AccidentRawAccelerometer rawAccelerometer = new AccidentRawAccelerometer();
        rawAccelerometer.accelerationX = event.values[0];
        rawAccelerometer.accelerationY = event.values[1];
        rawAccelerometer.accelerationZ = event.values[2];
        rawAccelerometer.timestamp = timestamp;
        handleActivity = new Runnable() {
          @Override
          public void run() {
            listener.onRawAccelerometer(rawAccelerometer);
          }
        };
        // The gravity estimate is updated after the runnable is built; it affects only later
        // magnetic field readings.
        gravity = filter.updateGravity(event.values);
        break;

      case Sensor.TYPE_PRESSURE:
        final Barometer barometer = new Barometer();
        barometer.pressure = event.values[0];
        barometer.timestamp = timestamp;
        handleActivity = new Runnable() {
          @Override
          public void run() {
            listener.onBarometer(barometer);
          }
        };
        break;

      default:
        handleActivity = null;
        break;
    }

    if (handleActivity != null) {
      // Delivery to the listener goes through ZdHandlers.postWithContext rather than a direct call
      // from this callback.
      ZdHandlers.postWithContext(getContext(), handleActivity);
    }
  }

  private AccidentMotion buildMotion(float[] values, long timestamp) {
    // Any values past the fourth are ignored.
    if (values.length >= 4) {
      // With four values the scalar component comes last; move it to the front
      values = new float[]{values[3], values[0], values[1], values[2]};
    } else {
      // Otherwise derive the scalar component from the vector part
      values = new float[]{1 - values[0] * values[0]
              - values[1] * values[1]
              - values[2] * values[2],
              values[0],
              values[1],
              values[2]};
      // Clamping keeps the square root defined; for the vector part (0.6, 0, 0), 1 minus 0.36
      // gives 0.64, so the scalar is 0.8.
      if (values[0] > 0) {
        values[0] = (float) Math.sqrt(values[0]);
      } else {
        values[0] = 0;
      }
    }

    // Convert the quaternion (scalar first) into roll, pitch and yaw
    double angles[] = new double[3];
    // atan2 and asin return radians, so roll, pitch and yaw are in radians.
    angles[0] =
        Math.atan2(2 * (values[2] * values[0] + values[1] * values[3]),
            -(values[1] * values[1]) - values[2] * values[2]
                + values[3] * values[3] + values[0] * values[0]);
    angles[1] = Math.asin(-(2 * (values[2] * values[3] - values[1] * values[0])));
    angles[2] =
        Math.atan2(2 * (values[3] * values[0] + values[1] * values[2]),
            -(values[1] * values[1]) + values[2] * values[2]
                - values[3] * values[3] + values[0] * values[0]);

    return new AccidentMotion.Builder()
    	.setRoll(angles[0])
    	.setPitch(angles[1])
    	.setYaw(angles[2])
    	.setTimestamp(timestamp)
    	.build();
  }
}
