/*
 * Maps each trip event kind to a fixed int code from 0 to 4, read back through getValue; the codes
 * are explicit, so reordering the constants does not change them.
 */
package com.gallevo.sdk.internal;

public enum TripEventType {
  TRIP_START(0),
  ACCIDENT(1),
  TRIP_END(2),
  TRIP_ANALYZED(3),
  BUSINESS_HOURS_CHANGED(4);

  private final int value;

  TripEventType(int eventValue) {
    value = eventValue;
  }

  public int getValue() {
    return value;
  }
}
