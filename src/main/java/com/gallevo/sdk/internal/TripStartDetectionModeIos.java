package com.gallevo.sdk.internal;

/**
 * Trip start detection mode of the iOS SDK, carried in the shared config (Thrift enum).
 */
public enum TripStartDetectionModeIos implements ValueEnum {
  Default(0);

  public final int value;

  TripStartDetectionModeIos(int value) {
    this.value = value;
  }

  /**
   * Returns null for a code no constant has.
   */
  public static TripStartDetectionModeIos findByValue(int value) {
    switch (value) {
      case 0:
        return Default;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
