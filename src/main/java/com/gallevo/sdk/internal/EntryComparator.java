/*
 * Sorts SdkCallbackRecord entries by ascending getTimestamp using Kotlin's compareValues; any
 * other object type throws ClassCastException.
 */
package com.gallevo.sdk.internal;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class EntryComparator<T> implements Comparator {
  @Override
  public final int compare(Object o1, Object o2) {
    return ComparisonsKt.compareValues((
        (SdkCallbackRecord) o1).getTimestamp(), ((SdkCallbackRecord) o2).getTimestamp());
  }
}
