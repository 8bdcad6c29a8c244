package com.gallevo.sdk.internal;

/**
 * Trip detection sources the config can switch on (Thrift enum); codes are what findByValue maps back.
 */
public enum DetectionSetting implements ValueEnum {
  Default(0),

  Geofence(1),

  DeviceBasedGeofence(2),

  FallbackNoPowerLocation(3),

  NoGoogleActivityRecognitionMode(4);

  public final int value;

  DetectionSetting(int value) {
    this.value = value;
  }

  /**
   * Returns null for a code no constant has.
   */
  public static DetectionSetting findByValue(int value) {
    // Codes 0 to 4 map to constants. Any other code gives null, so a caller reading a code from
    // config must handle null.
    switch (value) {
      case 0:
        return Default;
      case 1:
        return Geofence;
      case 2:
        return DeviceBasedGeofence;
      case 3:
        return FallbackNoPowerLocation;
      case 4:
        return NoGoogleActivityRecognitionMode;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
