/*
 * Trip end reasons, each with an int code assigned by a static counter as the constants are built,
 * so UNKNOWN through OTHER get 0 to 4. swigToEnum maps a code back to its constant, and swigValue
 * returns the code.
 */
package com.gallevo.sdk.internal;

public enum TripEndReason {
  UNKNOWN, MANUAL, WALKING, TIMEOUT, OTHER;

  @SuppressWarnings("unused")
  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the code as an array index first; for example, 2 gives TIMEOUT because that constant's
   * value is 2. If the index is out of range or holds another value, it scans all constants. A
   * code that no constant has, such as 7, throws IllegalArgumentException.
   */
  public static TripEndReason swigToEnum (final int swigValue) {
    //@formatter:off
	@SuppressWarnings("cast")
	final TripEndReason[] swigValues = (TripEndReason[])TripEndReason.class.getEnumConstants();
    //@formatter:on

    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
      return swigValues[swigValue];
    }

    for (final TripEndReason swigEnum : swigValues) {
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    }

    throw new IllegalArgumentException("No enum " + TripEndReason.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  TripEndReason() {
    this.swigValue = EnumValueCounter.nextValue++;
  }

  /**
   * An explicit value resets the counter, so later constants without one continue from that value
   * plus one.
   */
  @SuppressWarnings("unused")
  TripEndReason(final int swigValue) {
    this.swigValue = swigValue;
    EnumValueCounter.nextValue = swigValue + 1;
  }

  @SuppressWarnings("unused")
  TripEndReason(final TripEndReason swigEnum) {
    this.swigValue = swigEnum.swigValue;
    EnumValueCounter.nextValue = this.swigValue + 1;
  }

  private final int swigValue;

  /**
   * Holds the counter outside the enum because an enum constructor may not read the enum's own
   * non-constant static fields.
   */
  private static final class EnumValueCounter {
    private static int nextValue = 0;
  }
}
