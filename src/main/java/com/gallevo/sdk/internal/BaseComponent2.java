package com.gallevo.sdk.internal;

/**
 * Empty base whose only member is a protected constructor.
 */
public abstract class BaseComponent2 {

  protected BaseComponent2() {
  }
}
