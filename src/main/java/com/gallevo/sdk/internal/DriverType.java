package com.gallevo.sdk.internal;

/**
 * Whether the evaluated trip was made by the driver or a passenger. (Native-side enum.)
 */
public enum DriverType {
  UNKNOWN(0),
  DRIVER(1),
  PASSENGER(2);

  private final int swigValue;

  DriverType(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Scans the three constants. An unknown code throws IllegalArgumentException rather than giving
   * null.
   */
  public static DriverType swigToEnum(int swigValue) {
    for (DriverType value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    throw new IllegalArgumentException("No enum " + DriverType.class + " with value " + swigValue);
  }
}
