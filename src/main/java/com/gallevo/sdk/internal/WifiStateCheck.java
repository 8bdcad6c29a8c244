package com.gallevo.sdk.internal;

/**
 * Whether log upload waits for Wi-Fi (Thrift enum); codes are what findByValue maps back.
 */
public enum WifiStateCheck implements ValueEnum {
  Never(0),

  Always(1);

  public final int value;

  WifiStateCheck(int value) {
    this.value = value;
  }

  /**
   * Returns null for a code no constant has.
   */
  public static WifiStateCheck findByValue(int value) {
    // Each case must match a constructor value. A code with no constant gives null rather than an
    // exception, so callers check for null.
    switch (value) {
      case 0:
        return Never;
      case 1:
        return Always;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
