/*
 * Wraps a LowSpeedDetector that start creates with a duration. Each update feeds it a GPS sample
 * and caches its low-speed verdict for isActive, so start must come first.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

public final class GpsAccumulator {
  private LowSpeedDetector detector;
  private boolean active;
  public final void start(long durationMs) {
    detector = new LowSpeedDetector(durationMs);
  }

  public final void reset() {
    detector = null;
  }

  public final void update(GPS point) {
    detector.addSample(point);
    active = detector.isLowSpeed();
  }

  public final boolean isActive() {
    return active;
  }
}
