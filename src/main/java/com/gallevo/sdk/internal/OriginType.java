/*
 * Marks where a value came from, client or server, with int codes 1 and 2. findByValue returns
 * null for any other code.
 */
package com.gallevo.sdk.internal;

public enum OriginType implements ValueEnum {
  Client(1),
  Server(2),
  ;
  public final int value;

  OriginType(int value) {
    this.value = value;
  }

  public static OriginType findByValue(int getValue) {
    switch (getValue) {
      case 1:
        return Client;
      case 2:
        return Server;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
