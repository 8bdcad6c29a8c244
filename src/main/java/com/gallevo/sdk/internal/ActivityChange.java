/*
 * Holds one immutable recognized-activity update: the reason it was raised, the activity before
 * and after, and a free-text label.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.RecognizedActivity;

/**
 * Internal representation of the system's recognized activity update.
 *
 */
public final class ActivityChange {

  private final RecognizedActivity previous;
  private final RecognizedActivity current;
  private final TripStartReason source;
  private final String label;

  /**
   * Reason-only form: previous, current and label are left null, so readers of those getters must
   * handle null.
   */
  public ActivityChange(TripStartReason source) {
    this.previous = null;
    this.current = null;
    this.source = source;
    this.label = null;
  }

  /**
   * Argument order differs from field order: source comes first, then previous, current and label.
   */
  public ActivityChange(TripStartReason source, RecognizedActivity previous,
                        RecognizedActivity current, String label) {
    this.previous = previous;
    this.current = current;
    this.source = source;
    this.label = label;
  }

  public RecognizedActivity getCurrent() {
    return current;
  }

  public RecognizedActivity getPrevious() {
    return previous;
  }

  public String getLabel() {
    return label;
  }

  public TripStartReason getSource() {
    return source;
  }
}
