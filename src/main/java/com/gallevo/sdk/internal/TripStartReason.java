/*
 * Enumerates what can start a trip. Each constant carries a fixed integer value from -1 to 15,
 * exposed through ValueEnum. findByValue maps an integer back to its constant, e.g. 12 gives
 * Bluetooth, and returns null for any value outside that range, so callers must handle null.
 */
package com.gallevo.sdk.internal;

public enum TripStartReason implements ValueEnum {
  Invalid(-1),

  Manual(0),

  Auto(1),

  /** Signal from google's activity recognition service */
  GoogleActivity(2),

  NoActivityDisplacement(3),

  NoPowerLocationDisplacement(4),

  GeofenceBreach(5),

  SignificantLocation(6),

  InvalidGeofence(7),

  HighPowerLocationDisplacement(8),

  GeofenceEntryBreach(9),
  /** There was an activity update from apple */
  AppleActivity(10),

  /** There was an apple visit */
  AppleVisit(11),

  Bluetooth(12),

  /** Beacon was detected */
  Beacon(13),

  /** Google Activity transition API */
  GoogleActivityTransition(14),

  /** HMS Activity transition API */
  HmsActivityTransition(15)
  ;

  public final int value;

  TripStartReason(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  /**
   * Switches on the explicit values rather than ordinals, so the mapping does not depend on
   * declaration order; Invalid is -1 while its ordinal is 0.
   */
  public static TripStartReason findByValue(int value) {
    switch(value) {
      case -1:
        return Invalid;
      case 0:
        return Manual;
      case 1:
        return Auto;
      case 2:
        return GoogleActivity;
      case 3:
        return NoActivityDisplacement;
      case 4:
        return NoPowerLocationDisplacement;
      case 5:
        return GeofenceBreach;
      case 6:
        return SignificantLocation;
      case 7:
        return InvalidGeofence;
      case 8:
        return HighPowerLocationDisplacement;
      case 9:
        return GeofenceEntryBreach;
      case 10:
        return AppleActivity;
      case 11:
        return AppleVisit;
      case 12:
        return Bluetooth;
      case 13:
        return Beacon;
      case 14:
        return GoogleActivityTransition;
      case 15:
        return HmsActivityTransition;
      default:
        return null;
    }
  }
}
