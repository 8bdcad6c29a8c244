/*
 * Holds a three-field activity transition setting (an OS API level, a speed threshold in metres
 * per second and a count) as an immutable value that is encoded to and decoded from a Thrift
 * protocol. Values are put together through the nested builder, whose fields start at 31, 4.0 and
 * 3, so any field missing from the input keeps that default. The private adapter handles both
 * directions: read walks the struct's fields by id into a builder and calls build, and write emits
 * each non-null field followed by a stop marker. The instance write method and ADAPTER share that
 * one adapter instance.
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

public final class ActivityTransitionConfig implements Struct {
  /**
   * Single stateless adapter; the instance write method and any caller decoding this struct both
   * go through it.
   */
  public static final Adapter<ActivityTransitionConfig, ActivityTransitionBuilder> ADAPTER = new ActivityTransitionAdapter();

  /**
   * Any field can be null if a caller passes null to the builder setter, and write then leaves
   * that field off the wire.
   */
  public final Integer enabledSinceOsApi;

  public final Double inDriveSpeedThresholdMps;

  public final Integer inDriveSpeedThresholdCount;

  private ActivityTransitionConfig(ActivityTransitionBuilder builder) {
    this.enabledSinceOsApi = builder.enabledSinceOsApi;
    this.inDriveSpeedThresholdMps = builder.inDriveSpeedThresholdMps;
    this.inDriveSpeedThresholdCount = builder.inDriveSpeedThresholdCount;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof ActivityTransitionConfig)) return false;
    ActivityTransitionConfig that = (ActivityTransitionConfig) other;
    // Each field matches when both references are identical, including both null, or when equals
    // holds; Double.equals treats two NaN values as equal and 0.0 and -0.0 as different, unlike
    // ==.
    return (this.enabledSinceOsApi == that.enabledSinceOsApi || (this.enabledSinceOsApi != null && this.enabledSinceOsApi.equals(that.enabledSinceOsApi)))
       && (this.inDriveSpeedThresholdMps == that.inDriveSpeedThresholdMps || (this.inDriveSpeedThresholdMps != null && this.inDriveSpeedThresholdMps.equals(that.inDriveSpeedThresholdMps)))
       && (this.inDriveSpeedThresholdCount == that.inDriveSpeedThresholdCount || (this.inDriveSpeedThresholdCount != null && this.inDriveSpeedThresholdCount.equals(that.inDriveSpeedThresholdCount)));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    // Folds each field in turn by XOR and then multiply, with int overflow wrapping; a null field
    // adds 0, so null and an Integer 0 mix the same here even though equals tells them apart.
    hashCode = (hashCode ^ (this.enabledSinceOsApi == null ? 0 : this.enabledSinceOsApi.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.inDriveSpeedThresholdMps == null ? 0 : this.inDriveSpeedThresholdMps.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.inDriveSpeedThresholdCount == null ? 0 : this.inDriveSpeedThresholdCount.hashCode())) * -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    // The label reads ActivityTransition, the struct name used on the wire, not the Java class
    // name.
    return "ActivityTransition{"
    + "enabled_since_os_api=" + enabledSinceOsApi
    + ", in_drive_speed_threshold_mps=" + inDriveSpeedThresholdMps
    + ", in_drive_speed_threshold_count=" + inDriveSpeedThresholdCount
    + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class ActivityTransitionBuilder implements StructBuilder<ActivityTransitionConfig> {
    /**
     * These defaults apply to every new builder and are restored by reset, so decoding input that
     * lacks a field gives 31, 4.0 or 3 rather than null.
     */
    private Integer enabledSinceOsApi = 31;
    private Double inDriveSpeedThresholdMps = 4.0;
    private Integer inDriveSpeedThresholdCount = 3;

    public ActivityTransitionBuilder setEnabledSinceOsApi(Integer enabledSinceOsApi) {
      this.enabledSinceOsApi = enabledSinceOsApi;
      return this;
    }

    public ActivityTransitionBuilder setInDriveSpeedThresholdMps(Double inDriveSpeedThresholdMps) {
      this.inDriveSpeedThresholdMps = inDriveSpeedThresholdMps;
      return this;
    }

    public ActivityTransitionBuilder setInDriveSpeedThresholdCount(
        Integer inDriveSpeedThresholdCount) {
      this.inDriveSpeedThresholdCount = inDriveSpeedThresholdCount;
      return this;
    }

    /**
     * Restores the same values as the field initializers; both places must change together or
     * decoded defaults will depend on whether the builder was reset.
     */
    @Override
    public void reset() {
      this.enabledSinceOsApi = 31;
      this.inDriveSpeedThresholdMps = 4.0;
      this.inDriveSpeedThresholdCount = 3;
    }

    @Override
    public ActivityTransitionConfig build() {
      return new ActivityTransitionConfig(this);
    }
  }

  private static final class ActivityTransitionAdapter implements Adapter<ActivityTransitionConfig, ActivityTransitionBuilder> {
    @Override
    public ActivityTransitionConfig read(Protocol protocol) throws IOException {
      // A fresh builder makes every field absent from the input come out as its builder default.
      return read(protocol, new ActivityTransitionBuilder());
    }

    /**
     * Reads field headers until STOP. Ids 1 and 3 are accepted only as I32 and id 2 only as
     * DOUBLE; a wrong type or an unknown id is skipped so the stream stays aligned, and the
     * builder value is kept. Fields the input lacks keep whatever the passed builder already
     * holds, so a reused builder should be reset first.
     */
    @Override
    public ActivityTransitionConfig read(Protocol protocol, ActivityTransitionBuilder builder)
        throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
          if (field.typeId == TType.I32) {
            builder.setEnabledSinceOsApi(protocol.readI32());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 2:
          if (field.typeId == TType.DOUBLE) {
            builder.setInDriveSpeedThresholdMps(protocol.readDouble());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 3:
          if (field.typeId == TType.I32) {
            builder.setInDriveSpeedThresholdCount(protocol.readI32());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          default:
          ProtocolUtil.skip(protocol, field.typeId);
          break;
        }
        // Each field, handled or skipped, is closed before the next header is read.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, ActivityTransitionConfig struct) throws IOException {
      // Fields go out in id order under their wire names and null fields are omitted; the stop
      // marker must come before writeStructEnd so that a reader's field loop ends.
      protocol.writeStructBegin("ActivityTransition");
      if (struct.enabledSinceOsApi != null) {
        protocol.writeFieldBegin("enabled_since_os_api", 1, TType.I32);
        protocol.writeI32(struct.enabledSinceOsApi);
        protocol.writeFieldEnd();
      }
      if (struct.inDriveSpeedThresholdMps != null) {
        protocol.writeFieldBegin("in_drive_speed_threshold_mps", 2, TType.DOUBLE);
        protocol.writeDouble(struct.inDriveSpeedThresholdMps);
        protocol.writeFieldEnd();
      }
      if (struct.inDriveSpeedThresholdCount != null) {
        protocol.writeFieldBegin("in_drive_speed_threshold_count", 3, TType.I32);
        protocol.writeI32(struct.inDriveSpeedThresholdCount);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }
}
