package com.gallevo.sdk.internal;

/**
 * Which collisions pass a filter: accidents only, accidents and high-severity near accidents, or all (Thrift enum).
 */
public enum AccidentLevel implements ValueEnum {
  Accident(0),

  HighSeverityNearAccident(1),

  All(2);

  public final int value;

  AccidentLevel(int value) {
    this.value = value;
  }

  /**
   * Returns null for a code no constant has.
   */
  public static AccidentLevel findByValue(int value) {
    // The codes here must match the constants' values. A new constant needs a case too, or its
    // code reads back as null.
    switch (value) {
      case 0:
        return Accident;
      case 1:
        return HighSeverityNearAccident;
      case 2:
        return All;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
