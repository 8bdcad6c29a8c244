/*
 * Enum whose constants carry integer codes; the no-argument constructor assigns them 0 to 4 in
 * declaration order, and swigToEnum looks a constant up from its code.
 */
package com.gallevo.sdk.internal;

public enum ResultCode {
  OK,
  ERR_COMPONENT_NOT_SUPPORTED,
  ERR_COMPONENT_NOT_ENABLED,
  ERR_TRIP_IN_PROGRESS,
  ERR_OTHER;

  /**
   * Tries the code as an array index first and falls back to a linear scan; a code that matches no
   * constant throws IllegalArgumentException.
   */
  public static ResultCode swigToEnum(int swigValue) {
    ResultCode[] swigValues = ResultCode.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ResultCode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ResultCode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ResultCode() {
    this.swigValue = SwigCounter.next++;
  }

  @SuppressWarnings("unused")
  private ResultCode(int swigValue) {
    this.swigValue = swigValue;
    SwigCounter.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ResultCode(ResultCode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigCounter.next = this.swigValue+1;
  }

  public final int swigValue() {
    return swigValue;
  }

  private final int swigValue;

  /**
   * Keeping the counter in a nested class means it is initialised on first use, before the enum
   * constants' constructors read it.
   */
  private static final class SwigCounter {

    private static int next = 0;
  }
}
