/*
 * Single-method consumer that receives one value of type T.
 */
package com.gallevo.sdk.internal;

public interface Callback<T> {
  void accept(T value);
}
