package com.gallevo.sdk.internal;

public enum VehicleType2 {
  CAR,
  MOTORCYCLE,
;

  @SuppressWarnings("unused")
  private final int swigValue;

  VehicleType2() {
    // Without an explicit value, each constant takes the next counter value, so CAR is 0 and
    // MOTORCYCLE is 1.
    swigValue = SwigValueCounter.nextValue++;
  }

  @SuppressWarnings("unused")
  VehicleType2(int swigValue) {
    this.swigValue = swigValue;
    // After an explicit value, numbering for later constants continues from one past it.
    SwigValueCounter.nextValue = swigValue+1;
  }

  @SuppressWarnings("unused")
  VehicleType2(VehicleType2 swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigValueCounter.nextValue = this.swigValue+1;
  }

  @SuppressWarnings("unused")
  public static VehicleType2 swigToEnum(int swigValue) {
    VehicleType2[] swigValues = VehicleType2.class.getEnumConstants();
    // Fast path: the value is first tried as an ordinal, and a linear search is used only when
    // that index does not match.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (VehicleType2 swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Throws for any value that no constant holds.
    throw new IllegalArgumentException("No enum " + VehicleType2.class + " with value " + swigValue);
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
