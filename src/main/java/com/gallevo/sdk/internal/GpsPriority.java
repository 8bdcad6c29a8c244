/*
 * Integer-backed GPS priority levels, with a lookup from an int back to its constant. swigToEnum
 * first tries the int as an array index, because here 0 to 3 match the declaration order; for
 * example, 2 gives HIGH directly. Otherwise it scans all constants, and it throws
 * IllegalArgumentException for an unknown value.
 */
package com.gallevo.sdk.internal;

public enum GpsPriority {
  NOT_AVAILABLE(0),
  LOW(1),
  HIGH(2),
  FNOL_LOW(3);

  public final int swigValue() {
    return swigValue;
  }

  public static GpsPriority swigToEnum(int swigValue) {
    GpsPriority[] swigValues = GpsPriority.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GpsPriority swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GpsPriority.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GpsPriority() {
    this.swigValue = SwigNext.nextValue++;
  }

  @SuppressWarnings("unused")
  private GpsPriority(int swigValue) {
    this.swigValue = swigValue;
    // Records value plus one so that a constant declared without a value would take the next
    // number.
    SwigNext.nextValue = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GpsPriority(GpsPriority swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.nextValue = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int nextValue = 0;
  }
}
