/*
 * Wraps a motion sensor source whose readings go to a trip processor, and switches it on and off
 * for accident detection. A started flag makes a repeated start or stop log a message and return
 * without touching the source, so start and stop must alternate.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.manager.TripProcessor;

public final class CollisionMotionManager {
  // Starts and stops the motion updates used for accident detection.

  private boolean started;
  private MotionSensorManager motionSource;

  public CollisionMotionManager(Context context, TripProcessor tripProcessor) {
    // The source is built once here, with a forwarder that passes each reading to the given trip
    // processor; start and stop reuse this one source.
    motionSource = GeofenceManagerFactory.createServiceWithCallback(
        context,
        new SensorDataForwarder(tripProcessor));
  }

  public final void startMotionUpdates() {
    final String TAG = "CollisionMotionManager";
    if (started) {
      GallevoLogger.debug(TAG, "startMotionUpdates", "Cannot restart CollisionMotionManager");
      return;
    }
    motionSource.start();
    started = true;
    GallevoLogger.debug(TAG, "startMotionUpdates",
        "Started motion updates for accident detection");
  }

  public final void stopMotionUpdates() {
    final String TAG = "CollisionMotionManager";
    if (!started) {
      GallevoLogger.debug(TAG, "stopMotionUpdates",
          "Cannot stop, Accident motion manager not started.");
      return;
    }
    motionSource.stop();
    started = false;
    GallevoLogger.debug(TAG, "stopMotionUpdates",
        "Stopped motion updates for accident detection");
  }
}
