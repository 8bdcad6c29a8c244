/*
 * Vehicle types, each carrying an integer swigValue, with swigToEnum mapping an integer back to
 * its constant. The no-argument constructor takes the next value from a shared counter, so CAR
 * gets 0 and MOTORCYCLE gets 1.
 */
package com.gallevo.sdk.internal;

public enum DetectorVehicleType {
  CAR,
  MOTORCYCLE,
;

  @SuppressWarnings("unused")
  private final int swigValue;

  DetectorVehicleType() {
    swigValue = SwigValueCounter.nextValue++;
  }

  @SuppressWarnings("unused")
  DetectorVehicleType(int swigValue) {
    this.swigValue = swigValue;
    // An explicit value moves the counter, so later constants continue from value+1.
    SwigValueCounter.nextValue = swigValue+1;
  }

  @SuppressWarnings("unused")
  DetectorVehicleType(DetectorVehicleType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigValueCounter.nextValue = this.swigValue+1;
  }

  @SuppressWarnings("unused")
  public static DetectorVehicleType swigToEnum(int swigValue) {
    DetectorVehicleType[] swigValues = DetectorVehicleType.class.getEnumConstants();
    // This is the fast path when a constant's value equals its position. Otherwise a linear scan
    // runs, and an unmatched value throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (DetectorVehicleType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + DetectorVehicleType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private static final class SwigValueCounter {
    @SuppressWarnings("unused")
	private static int nextValue = 0;
  }

@SuppressWarnings("unused")
public final int swigValue() {
    return swigValue;
  }
}
