/*
 * Instances are created only through create(); add passes straight to BaseValueCollection.
 */
package com.gallevo.sdk.internal;

public final class ListBackedSet<V> extends BaseValueCollection<V> {
  public static <V> ListBackedSet<V> create() {
    return new ListBackedSet<V>();
  }

  private ListBackedSet() {

  }

  @Override
  public boolean add(V v) {
    return super.add(v);
  }
}
