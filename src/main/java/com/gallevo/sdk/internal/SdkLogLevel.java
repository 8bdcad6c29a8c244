package com.gallevo.sdk.internal;

/**
 * Log level of the SDK config (Thrift enum), most severe first, so a lower code is more severe.
 */
public enum SdkLogLevel implements ValueEnum {
  Error(0),

  Warn(1),

  Info(2),

  Debug(3),

  Verbose(4);

  public final int value;

  SdkLogLevel(int value) {
    this.value = value;
  }

  /**
   * Returns null for a code no constant has.
   */
  public static SdkLogLevel findByValue(int value) {
    switch (value) {
      case 0:
        return Error;
      case 1:
        return Warn;
      case 2:
        return Info;
      case 3:
        return Debug;
      case 4:
        return Verbose;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
