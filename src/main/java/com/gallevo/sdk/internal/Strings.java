/*
 * Wraps a string in a new StringBuilder ready for more appends.
 */
package com.gallevo.sdk.internal;

public final class Strings {
  public static StringBuilder startBuilder(String str) {
    return new StringBuilder().append(str);
  }
}
