/*
 * Maps the two mount-type constants to fixed integer codes and back again.
 */
package com.gallevo.sdk.internal;

public enum MountType implements ValueEnum {
  Unknown(0),

  Mount(1);


  public final int value;

  MountType(int value) {
    this.value = value;
  }

  /**
   * Any code other than 0 or 1 yields null rather than throwing.
   */
  public static MountType findByValue(int value) { 
    switch (value) {
      case 0:
        return Unknown;
      case 1:
        return Mount;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
