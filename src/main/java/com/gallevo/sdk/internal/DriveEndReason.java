/*
 * Lists the reasons a drive can end. Each reason carries a fixed integer code from 0 to 13, which
 * getValue exposes through ValueEnum. findByValue maps a code back to its constant and returns
 * null for any code outside that range, so stored or uploaded codes can be read back.
 */
package com.gallevo.sdk.internal;

public enum DriveEndReason implements ValueEnum {
  AutoOff(0),
  ManualStop(1),
  ManualStart(2),
  Teardown(3),
  WalkingActivity(4),
  WalkingDetector(5),
  DriveTimeout(6),
  PartialTrip(7),
  InvalidTrip(8),
  LowDisplacement(9),
  FalseDetection(10),
  MaxTripTime(11),
  EndedOnPause(12),
  BusinessHours(13);

  public final int value;

  DriveEndReason(int value) {
    this.value = value;
  }

  public static DriveEndReason findByValue(int value) {
    switch (value) {
      case 0: return AutoOff;
      case 1: return ManualStop;
      case 2: return ManualStart;
      case 3: return Teardown;
      case 4: return WalkingActivity;
      case 5: return WalkingDetector;
      case 6: return DriveTimeout;
      case 7: return PartialTrip;
      case 8: return InvalidTrip;
      case 9: return LowDisplacement;
      case 10: return FalseDetection;
      case 11: return MaxTripTime;
      case 12: return EndedOnPause;
      case 13: return BusinessHours;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
