package com.gallevo.sdk.internal;

/**
 * Result code of the driver/passenger population evaluator. (Native-side enum.)
 */
public enum EvaluatorResultCode {
  OK(0),
  ERROR(1);

  private final int swigValue;

  EvaluatorResultCode(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Only 0 and 1 are valid. Any other code throws IllegalArgumentException instead of returning
   * null.
   */
  public static EvaluatorResultCode swigToEnum(int swigValue) {
    for (EvaluatorResultCode value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    throw new IllegalArgumentException("No enum " + EvaluatorResultCode.class + " with value " + swigValue);
  }
}
