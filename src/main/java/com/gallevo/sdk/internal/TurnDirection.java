/*
 * Enumerates two turn directions whose integer values come from a shared counter, so HARD_LEFT is
 * 0 and HARD_RIGHT is 1. swigToEnum maps an integer back to its constant and throws
 * IllegalArgumentException for unknown values.
 */
package com.gallevo.sdk.internal;

public enum TurnDirection {
  HARD_LEFT,
  HARD_RIGHT;

  public final int swigValue() {
    return swigValue;
  }

  public static TurnDirection swigToEnum(int swigValue) {
    TurnDirection[] swigValues = TurnDirection.class.getEnumConstants();
    // Fast path when the value equals the constant's index; otherwise a linear scan of all
    // constants.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TurnDirection swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TurnDirection.class + " with value " + swigValue);
  }

  private TurnDirection() {
    this.swigValue = SwigValueCounter.nextSwigValue++;
  }

  /**
   * Explicit-value constructors reset the counter so that later no-argument constants continue
   * from value + 1.
   */
  private TurnDirection(int swigValue) {
    this.swigValue = swigValue;
    SwigValueCounter.nextSwigValue = swigValue+1;
  }

  private TurnDirection(TurnDirection swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigValueCounter.nextSwigValue = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Holder class, because enum constructors cannot read the enum's own non-constant static fields.
   */
  private static final class SwigValueCounter {
    private static int nextSwigValue = 0;
  }
}
