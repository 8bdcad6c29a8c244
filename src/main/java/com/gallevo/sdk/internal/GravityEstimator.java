/*
 * Estimates the gravity vector from accelerometer samples with an exponential low-pass filter,
 * then rescales the estimate to standard gravity's magnitude.
 */
package com.gallevo.sdk.internal;

import android.hardware.SensorManager;

public final class GravityEstimator {

  /**
   * Starts along +z at standard gravity. updateGravity returns this same array, so callers see its
   * values change on the next call.
   */
  private float[] gravity = new float[]{0, 0, SensorManager.GRAVITY_EARTH /* meters per sec^2 */};

  private static final float alpha = 0.95F;
  private static final float beta = 1.0F - alpha;

  /**
   * Each call keeps 95% of the estimate and adds 5% of the sample. E.g. (0, 0, 9.81) with a sample
   * of (0, 0, 0) becomes (0, 0, 9.32), then is rescaled back to length 9.81. The input needs at
   * least three elements.
   */
  public final float[] updateGravity(float[] acceleration) {
    gravity[0] = alpha * gravity[0] + beta * acceleration[0];
    gravity[1] = alpha * gravity[1] + beta * acceleration[1];
    gravity[2] = alpha * gravity[2] + beta * acceleration[2];

    float mag = (float) Math.sqrt(gravity[0] * gravity[0] +
        gravity[1] * gravity[1] +
        gravity[2] * gravity[2]);
    if (mag == 0) {
      /* return if gravity from accelerometer is zero */
      return gravity;
    }

    float scale = SensorManager.GRAVITY_EARTH / mag;
    gravity[0] *= scale;
    gravity[1] *= scale;
    gravity[2] *= scale;

    return gravity;
  }
}
