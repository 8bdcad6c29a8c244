/*
 * Maps the two automatic-mode constants to fixed integer codes and back again.
 */
package com.gallevo.sdk.internal;

public enum AutoMode implements ValueEnum {
  AutoOn(0),

  AutoOff(1);


  public final int value;

  AutoMode(int value) {
    this.value = value;
  }

  /**
   * Any code other than 0 or 1 yields null rather than throwing.
   */
  public static AutoMode findByValue(int value) { 
    switch (value) {
      case 0:
        return AutoOn;
      case 1:
        return AutoOff;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
