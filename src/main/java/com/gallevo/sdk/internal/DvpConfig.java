/*
 * Holds a Thrift struct of four optional fields (two booleans, an enable mode and a detector
 * config string) and converts it to and from a Thrift protocol. Instances are made through
 * DvpConfigBuilder, whose defaults are false, false, DvpEnableMode.Off and the empty string. The
 * adapter fills a builder while reading and emits each non-null field while writing. equals,
 * hashCode and toString cover the same four fields and treat null as a value of its own.
 */
package com.gallevo.sdk.internal;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * The four fields are final once built, but any of them may be null if a builder setter was given
 * null.
 */
public final class DvpConfig implements Struct {
  public final Boolean enableFeatureGeneration;

  public final Boolean isProd;

  public final DvpEnableMode enableMode;

  public final String detectorConfig;

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof DvpConfig)) {
      return false;
    }
    DvpConfig that = (DvpConfig) other;
    // Each field matches if both references are identical, which includes both being null, or if
    // this side is non-null and equals the other.
    return (this.enableFeatureGeneration == that.enableFeatureGeneration || (this.enableFeatureGeneration != null && this.enableFeatureGeneration.equals(that.enableFeatureGeneration))) && (this.isProd == that.isProd || (this.isProd != null && this.isProd.equals(that.isProd))) && (this.enableMode == that.enableMode || (this.enableMode != null && this.enableMode.equals(that.enableMode))) && (this.detectorConfig == that.detectorConfig || (this.detectorConfig != null && this.detectorConfig.equals(that.detectorConfig)));
  }

  @Override
  public final int hashCode() {
    int intEnableFeatureGeneration = enableFeatureGeneration != null ? enableFeatureGeneration.hashCode() : 0;
    // Folds each field's hash into the running value by XOR and then multiply, in declaration
    // order; null fields contribute 0, so equal field values give equal hashes.
    int ret = (intEnableFeatureGeneration ^ 0x1000193) * -2128831035;
    int intIsProd = isProd != null ? isProd.hashCode() : 0;
    ret = (ret ^ intIsProd) * -2128831035;
    int intEnableMode = enableMode != null ? enableMode.hashCode() : 0;
    ret = (ret ^ intEnableMode) * -2128831035;
    int intDetectorConfig = detectorConfig != null ? detectorConfig.hashCode() : 0;
    ret = (ret ^ intDetectorConfig) * -2128831035;
    return ret;
  }

  @Override
  public final String toString() {
    final StringBuilder sb = new StringBuilder("DvpConfig{");
    sb.append("enable_feature_generation=").append(enableFeatureGeneration);
    sb.append(", is_prod=").append(isProd);
    sb.append(", enable_mode=").append(enableMode);
    sb.append(", detector_config=").append(detectorConfig);
    sb.append("}");
    return sb.toString();
  }

  @Override
  public final void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Shared adapter used by write() and by callers that read a DvpConfig from a protocol.
   */
  public static final Adapter<DvpConfig, DvpConfigBuilder> ADAPTER = new DvpConfigAdapter();

  public static final class DvpConfigBuilder implements StructBuilder<DvpConfig> {
    /**
     * These defaults remain for any field absent from the input when reading.
     */
    private Boolean enableFeatureGeneration = false;

    private Boolean isProd = false;

    private DvpEnableMode enableMode = DvpEnableMode.Off;

    private String detectorConfig = "";

    public DvpConfigBuilder() {
    }

    @Override
    public final void reset() {
      this.enableFeatureGeneration = false;
      this.isProd = false;
      this.enableMode = DvpEnableMode.Off;
      this.detectorConfig = "";
    }

    /**
     * Accepts null; the adapter's write omits a null field.
     */
    public final DvpConfigBuilder setEnableFeatureGeneration(Boolean enableFeatureGeneration) {
      this.enableFeatureGeneration = enableFeatureGeneration;
      return this;
    }

    public final DvpConfigBuilder setIsProd(Boolean isProd) {
      this.isProd = isProd;
      return this;
    }

    public final DvpConfigBuilder setEnableMode(DvpEnableMode enableMode) {
      this.enableMode = enableMode;
      return this;
    }

    public final DvpConfigBuilder setDetectorConfig(String detectorConfig) {
      this.detectorConfig = detectorConfig;
      return this;
    }

    @Override
    public final DvpConfig build() {
      return new DvpConfig(this);
    }
  }

  DvpConfig(DvpConfigBuilder builder) {
    this.enableFeatureGeneration = builder.enableFeatureGeneration;
    this.isProd = builder.isProd;
    this.enableMode = builder.enableMode;
    this.detectorConfig = builder.detectorConfig;
  }

  private static final class DvpConfigAdapter implements Adapter<DvpConfig, DvpConfigBuilder> {
    @Override
    public final DvpConfig read(Protocol protocol) throws IOException {
      return read(protocol, new DvpConfigBuilder());
    }

    @Override
    public final DvpConfig read(Protocol protocol, DvpConfigBuilder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
          if (field.typeId == TType.BOOL) {
            builder.setEnableFeatureGeneration(protocol.readBool());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 2:
          if (field.typeId == TType.BOOL) {
            builder.setIsProd(protocol.readBool());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 3:
          if (field.typeId == TType.I32) {
            int enumVal = protocol.readI32();
            // An integer with no matching DvpEnableMode leaves the current enable mode in place
            // instead of failing.
            DvpEnableMode enumValTyped = DvpEnableMode.findByValue(enumVal);
            if (enumValTyped != null) {
              builder.setEnableMode(enumValTyped);
            }
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 4:
          if (field.typeId == TType.STRING) {
            builder.setDetectorConfig(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          default:
          ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public final void write(Protocol protocol, DvpConfig struct) throws IOException {
      // Null fields are not written, so reading this output back yields the builder defaults for
      // them.
      protocol.writeStructBegin("DvpConfig");
      if (struct.enableFeatureGeneration != null) {
        protocol.writeFieldBegin("enable_feature_generation", 1, TType.BOOL);
        BoolWriter.writeBool(struct.enableFeatureGeneration, protocol);
      }
      if (struct.isProd != null) {
        protocol.writeFieldBegin("is_prod", 2, TType.BOOL);
        BoolWriter.writeBool(struct.isProd, protocol);
      }
      if (struct.enableMode != null) {
        protocol.writeFieldBegin("enable_mode", 3, TType.I32);
        protocol.writeI32(struct.enableMode.value);
        protocol.writeFieldEnd();
      }
      if (struct.detectorConfig != null) {
        protocol.writeFieldBegin("detector_config", 4, TType.STRING);
        protocol.writeString(struct.detectorConfig);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }
}
