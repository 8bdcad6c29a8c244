package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

/**
 * A location sample with its speed.
 */
public final class RawLocation {

  public long timestamp;
  public GPS gps;
  /**
   * Negative speed, and coordinates outside the valid range, mark values that are not set.
   */
  public double speed = -1.0;
  public double latitude = -200;
  public double longitude = -200;
}
