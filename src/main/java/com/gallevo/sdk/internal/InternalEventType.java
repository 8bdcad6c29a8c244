/*
 * Lists trip event types, each with a fixed int code, and maps codes back to constants. The codes
 * form two contiguous runs, 0 to 21 and 100 to 113, and findByValue returns null for any other
 * code.
 */
package com.gallevo.sdk.internal;

/*
 * Contains list of event types supported as part of trip tracking.
 * Not all of them will be returned as part of callback.
 */
public enum InternalEventType implements ValueEnum {

  UserReported(0),
  AggressiveAcceleration(1),
  HardBrake(2),
  HardLeftTurn(3),
  HardRightTurn(4),
  HardUTurn(5),
  AggressiveLaneChange(6),
  PhoneUse(7),

  MeteredTrip(8),
  OverSpeeding(9),

  DataCollectionState(10),
  Tailgating(11),

  Accident(12),
  NearAccident(13),
  Debug(14),
  MissingTripSection(15),
  DeviceInMount(16),
  PhoneTap(17),

  HardTurn(18),
  StopSignViolation(19),
  HandsFreePhoneCall(20),
  PassiveDistraction(21),

  LaneChange(100),
  RumbleStrip(101),
  ForcedBrake(102),
  StopSign(103),
  EntryRamp(104),
  ExitRamp(105),
  Distraction(106),

  MildAcceleration(107),
  MildBrake(108),
  PhoneUseByDriver(109),

  MildLeftTurn(110),
  MildRightTurn(111),

  PhoneDrop(112),

  // Collision Events
  Crash(113);

  /**
   * The int code for this type, also returned by getValue for ValueEnum.
   */
  public final int value;

  InternalEventType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  /**
   * Uses one switch for each code run, so a new constant must also be added here or its code will
   * map to null; for example, 18 gives HardTurn and 50 gives null.
   */
  public static InternalEventType findByValue(int value) {
    switch (value) {
      case 0:
        return UserReported;
      case 1:
        return AggressiveAcceleration;
      case 2:
        return HardBrake;
      case 3:
        return HardLeftTurn;
      case 4:
        return HardRightTurn;
      case 5:
        return HardUTurn;
      case 6:
        return AggressiveLaneChange;
      case 7:
        return PhoneUse;
      case 8:
        return MeteredTrip;
      case 9:
        return OverSpeeding;
      case 10:
        return DataCollectionState;
      case 11:
        return Tailgating;
      case 12:
        return Accident;
      case 13:
        return NearAccident;
      case 14:
        return Debug;
      case 15:
        return MissingTripSection;
      case 16:
        return DeviceInMount;
      case 17:
        return PhoneTap;
      case 18:
        return HardTurn;
      case 19:
        return StopSignViolation;
      case 20:
        return HandsFreePhoneCall;
      case 21:
        return PassiveDistraction;
    }

    // Reached only when the code is not in 0 to 21.
    switch (value) {
      case 100:
        return LaneChange;
      case 101:
        return RumbleStrip;
      case 102:
        return ForcedBrake;
      case 103:
        return StopSign;
      case 104:
        return EntryRamp;
      case 105:
        return ExitRamp;
      case 106:
        return Distraction;
      case 107:
        return MildAcceleration;
      case 108:
        return MildBrake;
      case 109:
        return PhoneUseByDriver;
      case 110:
        return MildLeftTurn;
      case 111:
        return MildRightTurn;
      case 112:
        return PhoneDrop;
      case 113:
        return Crash;
    }
    return null;
  }
}
