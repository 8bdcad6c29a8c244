/*
 * Joins two strings with +, so a null argument becomes "null".
 */
package com.gallevo.sdk.internal;

public final class StringUtils {
  static public String concat(String a, String b) {
    return a + b;
  }
}
