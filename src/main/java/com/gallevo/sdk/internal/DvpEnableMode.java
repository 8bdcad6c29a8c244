package com.gallevo.sdk.internal;

/**
 * Where driver/passenger classification runs (Thrift enum); codes are what findByValue maps back.
 */
public enum DvpEnableMode implements ValueEnum {
  Off(0),

  Client(1),

  Server(2),

  OnlyUploadFeatures(3);

  public final int value;

  DvpEnableMode(int value) {
    this.value = value;
  }

  /**
   * Returns null for a code no constant has.
   */
  public static DvpEnableMode findByValue(int value) {
    // Codes 0 to 3 map to constants. Any other code gives null, which callers must allow for.
    switch (value) {
      case 0:
        return Off;
      case 1:
        return Client;
      case 2:
        return Server;
      case 3:
        return OnlyUploadFeatures;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
