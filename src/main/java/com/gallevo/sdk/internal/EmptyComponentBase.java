/*
 * Stateless abstract base class that can only be instantiated through a subclass.
 */
package com.gallevo.sdk.internal;

public abstract class EmptyComponentBase {

  protected EmptyComponentBase() {
  }
}
