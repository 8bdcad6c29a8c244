package com.gallevo.sdk.internal;

import android.content.Context;

/**
 * Represents a Predicate which can handles some context data
 */
public interface ContextPredicate {
  /**
   * Whether the feature can run in the given context at all.
   */
  public boolean isSupported(Context context);
  /**
   * Whether the feature is currently turned on.
   */
  public boolean isEnabled(Context context);
}
