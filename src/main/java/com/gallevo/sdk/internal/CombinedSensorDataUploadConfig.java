package com.gallevo.sdk.internal;

import java.util.Objects;

/**
 * Thrift struct of the upload config's combined sensor data section; UploadSdkConfig reads and
 * writes it inline (field 13), so it holds only its field and builder.
 */
public final class CombinedSensorDataUploadConfig {
  /**
   * Boxed, so it is null until a value is set; null is kept apart from false.
   */
  public final Boolean enableHybridUpload;

  CombinedSensorDataUploadConfig(CombinedSensorDataUploadConfigBuilder builder) {
    this.enableHybridUpload = builder.enableHybridUpload;
  }

  @Override
  public final boolean equals(Object other) {
    // Two configs are equal when both flags are null or both hold the same value.
    return this == other || (other instanceof CombinedSensorDataUploadConfig
        && Objects.equals(enableHybridUpload,
            ((CombinedSensorDataUploadConfig) other).enableHybridUpload));
  }

  @Override
  public final int hashCode() {
    return Objects.hashCode(enableHybridUpload);
  }

  @Override
  public final String toString() {
    return "CombinedSensorDataUploadConfig{enable_hybrid_upload=" + enableHybridUpload + "}";
  }

  public static final class CombinedSensorDataUploadConfigBuilder {
    private Boolean enableHybridUpload;

    public CombinedSensorDataUploadConfigBuilder() {
    }

    public final CombinedSensorDataUploadConfigBuilder setEnableHybridUpload(
        Boolean enableHybridUpload) {
      this.enableHybridUpload = enableHybridUpload;
      return this;
    }

    /**
     * Each build copies the builder's current value, so later setter calls leave an already built
     * config as it is.
     */
    public final CombinedSensorDataUploadConfig build() {
      return new CombinedSensorDataUploadConfig(this);
    }
  }
}
