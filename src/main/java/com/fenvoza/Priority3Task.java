/*
 * RawBytesField preset with the value 3 passed to its constructor.
 */
package com.fenvoza;

public class Priority3Task extends RawBytesField {
  public Priority3Task() {
    super(3);
  }
}
