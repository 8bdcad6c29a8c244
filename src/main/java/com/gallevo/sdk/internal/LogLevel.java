/*
 * Exposes four log levels, each carrying an integer value. All four constants use the no-argument
 * constructor, so their values are 0 to 3 in declaration order, and swigToEnum maps an integer
 * back to its constant.
 */
package com.gallevo.sdk.internal;

public enum LogLevel {
  LOGLEVEL_DEBUG,
  LOGLEVEL_INFO,
  LOGLEVEL_WARN,
  LOGLEVEL_ERROR;

  public final int swigValue() {
    return swigValue;
  }

  public static LogLevel swigToEnum(int swigValue) {
    LogLevel[] swigValues = LogLevel.class.getEnumConstants();
    // Fast path: when the value is a valid index and the constant there carries that value, it is
    // returned directly, so 2 gives LOGLEVEL_WARN. Otherwise every constant is scanned, and a
    // value that matches none throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LogLevel swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LogLevel.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LogLevel() {
    // The counter lives in a nested class because an enum constructor may not read the enum's own
    // non-constant static fields; each call takes the next number and advances it.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private LogLevel(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private LogLevel(LogLevel swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
