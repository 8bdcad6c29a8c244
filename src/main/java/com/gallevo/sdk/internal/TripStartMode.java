/*
 * Trip start modes with integer codes for conversion to and from int. Constants without an
 * explicit value take the next number from the SwigNext counter, so UNKNOWN, MANUAL and AUTO get
 * 0, 1 and 2.
 */
package com.gallevo.sdk.internal;

public enum TripStartMode {
  UNKNOWN,
  MANUAL,
  AUTO;

  private final int swigValue;

  TripStartMode() {
    swigValue = SwigNext.next++;
  }

  /**
   * Tries the array slot at index value first, then scans all constants. An unmatched value throws
   * IllegalArgumentException.
   */
  public static TripStartMode swigToEnum(int value) {
    TripStartMode[] enumConstants = TripStartMode.class.getEnumConstants();
    // Fast path: the value usually matches the ordinal
    if (value < enumConstants.length && value >= 0) {
      TripStartMode mode = enumConstants[value];
      if (mode.swigValue == value) {
        return mode;
      }
    }
    for (TripStartMode mode : enumConstants) {
      if (mode.swigValue == value) {
        return mode;
      }
    }
    throw new IllegalArgumentException(
        "No enum " + String.valueOf(TripStartMode.class) + " with value " + value);
  }

  public final int swigValue() {
    return swigValue;
  }

  TripStartMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue + 1;
  }

  TripStartMode(TripStartMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue + 1;
  }

  // Holds the value assigned to the next constant declared without an explicit value
  private static final class SwigNext {
    private static int next;
  }
}
