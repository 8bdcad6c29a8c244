package com.gallevo.sdk.internal;

/**
 * Whether log upload waits for charging (Thrift enum); codes are what findByValue maps back.
 */
public enum ChargingStateCheck implements ValueEnum {
  Never(0),

  Always(1);

  public final int value;

  ChargingStateCheck(int value) {
    this.value = value;
  }

  /**
   * Returns null for a code no constant has.
   */
  public static ChargingStateCheck findByValue(int value) {
    // The codes here must match the constants' values. An unknown code, such as 2, gives null
    // rather than a default.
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
