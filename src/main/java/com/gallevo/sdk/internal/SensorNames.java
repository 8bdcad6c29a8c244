/*
 * Read-only lookup of strings for two location event sources; get returns null for any other
 * source, and attempts to modify the map throw UnsupportedOperationException.
 */
package com.gallevo.sdk.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link LocationEventSource} to {@link String} description
 */
public final class SensorNames {

  public static final Map<LocationEventSource, String> NAMES;

  static {
    Map<LocationEventSource, String> names = new HashMap<>();
    names.put(LocationEventSource.LocationManager, "locationManager");
    names.put(LocationEventSource.CollisionCallbackDelay, "CollisionCallbackDelay");
    NAMES = Collections.unmodifiableMap(names);
  }
}
