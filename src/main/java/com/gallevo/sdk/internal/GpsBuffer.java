/*
 * Adds to the windowed GPS tracking of GpsWindowTracker a separate history, a DataPointBuffer
 * created with 300, which getGps returns in reversed order.
 */
package com.gallevo.sdk.internal;

import androidx.annotation.NonNull;

import com.gallevo.sdk.data.GPS;

import java.util.List;

public final class GpsBuffer extends GpsWindowTracker {
  private DataPointBuffer<GPS> gpsHistory;

  public GpsBuffer(final long window) {
    super(window, 5);
    gpsHistory = new DataPointBuffer(300, GPS.class);
  }

  @Override
  public final synchronized void addSample(@NonNull final GPS gps) {
    // Synchronized so that concurrent calls cannot interleave between the history add and the
    // parent's add.
    gpsHistory.add(gps);
    super.addSample(gps);
  }

  public final List<GPS> getGps() {
    return gpsHistory.getReversedDataPoints();
  }
}
