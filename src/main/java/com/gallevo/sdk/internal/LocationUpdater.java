package com.gallevo.sdk.internal;

import android.content.Context;

/**
 * A source of location updates that can be started, stopped and reset; subclasses talk to one
 * location platform and deliver the fixes themselves.
 */
public abstract class LocationUpdater {
  private boolean running;
  private long intervalMillis = -1;

  /**
   * Asks the platform for location updates.
   *
   * @return true if the updates were requested
   */
  public abstract boolean startUpdates(Context context);

  /**
   * Asks the platform to stop the location updates.
   */
  public abstract void stopUpdates(Context context);

  /**
   * Stops the location updates and releases what they hold.
   */
  public void teardownUpdates(Context context) {
    stopUpdates(context);
  }

  /**
   * Called on every tick of the trip manager while the updates run.
   */
  public void onTick(long timestamp) {
  }

  /**
   * @return true if the updates had to be requested again
   */
  public boolean shouldRestart(Context context) {
    return false;
  }

  public final synchronized void start(Context context) {
    if (!running) {
      running = startUpdates(context);
    }
  }

  public final synchronized void stop(Context context) {
    stopUpdates(context);
    running = false;
  }

  public final synchronized void stopAndReset(Context context) {
    teardownUpdates(context);
    running = false;
  }

  /**
   * Stops the updates and asks for them again, as after a lost connection to the location
   * provider.
   */
  public final synchronized void reconnect(Context context) {
    stop(context);
    start(context);
  }

  public final synchronized boolean isRunning(Context context) {
    return running;
  }

  /**
   * Sets how often updates are wanted; -1 leaves it to the subclass.
   */
  public final synchronized void setInterval(long intervalMillis) {
    this.intervalMillis = intervalMillis;
  }

  protected final synchronized long getIntervalMillis() {
    return intervalMillis;
  }
}
