/*
 * Maps the two reporting-mode constants to fixed integer codes and back again.
 */
package com.gallevo.sdk.internal;

public enum ReportingMode implements ValueEnum {
  User(0),

  BusinessHours(1);


  public final int value;

  ReportingMode(int value) {
    this.value = value;
  }

  /**
   * Any code other than 0 or 1 yields null rather than throwing.
   */
  public static ReportingMode findByValue(int value) { 
    switch (value) {
      case 0:
        return User;
      case 1:
        return BusinessHours;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
