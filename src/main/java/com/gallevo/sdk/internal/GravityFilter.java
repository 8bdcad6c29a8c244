/*
 * Smooths accelerometer readings per axis with a 29-tap weighted sum over the latest samples, then
 * rescales the resulting vector so its length equals standard gravity. Each axis has its own
 * sliding window, and the output is null until the windows are full. A gap of more than 5000
 * timestamp units since the last output discards the history.
 */
package com.gallevo.sdk.internal;

import android.hardware.SensorManager;

/**
 * Low-pass filter with 29 symmetric coefficients that estimates the
 * gravity vector from accelerometer samples, scaled to standard gravity.
 */
public final class GravityFilter {

  private static final float[] WEIGHTS = new float[] {-0.005104f, -0.0064924f, -0.0089983f,
      -0.0104089f, -0.009615f, -0.0055349f, 0.0026414f, 0.0152066f, 0.0317737f, 0.0512001f,
      0.0717052f, 0.0910687f, 0.1069919f, 0.1174646f, 0.1211156f, 0.1174646f, 0.1069919f,
      0.0910687f, 0.0717052f, 0.0512001f, 0.0317737f, 0.0152066f, 0.0026414f, -0.0055349f,
      -0.009615f, -0.0104089f, -0.0089983f, -0.0064924f, -0.005104f};
  /**
   * Equals 28, so the loop below visits indices 0 to 14; index 14 is the centre tap and pairs with
   * itself.
   */
  private static final int FMT_STOP_POINT_IDX = WEIGHTS.length - 1;
  private SlidingPointsWindow<Float> xWindow, yWindow, zWindow;
  /**
   * Stays -1 until an output is produced, so the gap check never fires during warm-up.
   */
  private long lastTimestamp = -1;

  public GravityFilter() {
    resetWindows();
  }

  private void resetWindows() {
    xWindow = new SlidingPointsWindow<>(WEIGHTS.length, Float.class);
    yWindow = new SlidingPointsWindow<>(WEIGHTS.length, Float.class);
    zWindow = new SlidingPointsWindow<>(WEIGHTS.length, Float.class);
  }

  public float[] filter(float[] xyz, long timestamp) {
    if (lastTimestamp != -1 && (timestamp - lastTimestamp) > 5000) {
      resetWindows();
      lastTimestamp = -1;
    }

    // A wrong-length input returns null without touching the windows.
    if (xyz.length != 3) {
      return null;
    }

    xWindow.add(xyz[0]);
    yWindow.add(xyz[1]);
    zWindow.add(xyz[2]);

    if (xWindow.getPoints().size() < WEIGHTS.length) {
      return null;
    }

    float sumX = 0, sumY = 0, sumZ = 0;
    // The weights are symmetric, so each weight multiplies the sum of a sample and its mirror,
    // which halves the number of multiplications.
    for (int index = 0; index <= FMT_STOP_POINT_IDX / 2; ++index) {
      int thisIdx = index;
      int mirrwIdx = WEIGHTS.length - index - 1;

      if (thisIdx == mirrwIdx) {
        sumX += xWindow.getPoints().get(thisIdx) * WEIGHTS[thisIdx];
        sumY += yWindow.getPoints().get(thisIdx) * WEIGHTS[thisIdx];
        sumZ += zWindow.getPoints().get(thisIdx) * WEIGHTS[thisIdx];
      } else {
        sumX += (xWindow.getPoints().get(thisIdx) + xWindow.getPoints().get(mirrwIdx))
            * WEIGHTS[thisIdx];
        sumY += (yWindow.getPoints().get(thisIdx) + yWindow.getPoints().get(mirrwIdx))
            * WEIGHTS[thisIdx];
        sumZ += (zWindow.getPoints().get(thisIdx) + zWindow.getPoints().get(mirrwIdx))
            * WEIGHTS[thisIdx];
      }
    }
    // A zero vector gives length 0 and NaN components.
    float length = (float) Math.sqrt(sumX * sumX + sumY * sumY + sumZ * sumZ);
    lastTimestamp = timestamp;
    // For example, sums (0, 0, 4.9) give length 4.9 and output (0, 0, 9.80665).
    return new float[] {sumX * SensorManager.GRAVITY_EARTH / length,
        sumY * SensorManager.GRAVITY_EARTH / length,
        sumZ * SensorManager.GRAVITY_EARTH / length};
  }
}
