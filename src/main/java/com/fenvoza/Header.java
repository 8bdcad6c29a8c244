/*
 * Immutable name/value pair with value equality. Two headers are equal when both names and both
 * values match, and TextUtils.equals treats two nulls as a match.
 */
package com.fenvoza;

import android.text.TextUtils;

public final class Header {

  public final String name;
  public final String value;

  public Header(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public final String getName() {
    return name;
  }

  public final String getValue() {
    return value;
  }

  /**
   * Equality requires the exact same class, so a subclass instance is never equal to a Header.
   */
  @Override
  public boolean equals(Object otherObj) {
    if (this == otherObj) {
      return true;
    } else if (otherObj != null && getClass() == otherObj.getClass()) {
      Header other = (Header) otherObj;
      return TextUtils.equals(name, other.name) && TextUtils.equals(value, other.value);
    } else {
      return false;
    }
  }

  /**
   * The hash is name*31 plus value, so equal headers give equal hashes.
   */
  @Override
  public int hashCode() {
    return name.hashCode() * 31 + value.hashCode();
  }

  @Override
  public String toString() {
    return "Header[name=" + name + ",value=" + value + "]";
  }
}
