/*
 * Generic base for builders that each produce one DataPoint subtype.
 */
package com.gallevo.sdk.internal;

public abstract class DataPointBuilder<T extends DataPoint> {
  abstract public T build();
}
