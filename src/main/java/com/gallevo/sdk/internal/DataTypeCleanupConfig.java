/*
 * Holds the cleanup rules for one raw data type as an immutable Thrift struct with six optional
 * fields. Instances come only from DataTypeCleanupConfigBuilder.build, either through the setters
 * or through ADAPTER.read, which decodes fields from a Thrift Protocol. ADAPTER.write encodes them
 * back using the same field ids 1 to 6. Any field may be null; null fields are left out on write
 * and stay unset on read, so the two directions must keep the same ids and wire types.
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

/** Raw data type cleanup rules */
public final class DataTypeCleanupConfig implements Struct {
  /**
   * Sent as Thrift field 1, written as the enum's integer value and read back through
   * DataType.findByValue.
   */
  public final DataType dataType;

  /**
   * Maximum number of days to keep non-trip data of {@code dataType}
   *
   */
  public final Short maxNonTripRetentionDays;

  /**
   * Maximum number of hours to keep trip data of the {@code dataType} provided
   *
   */
  public final Short maxTripDataRetentionHours;

  /**
   * Minimum number of hours to keep {@code dataType} for
   *
   */
  public final Short minRetentionHours;

  /**
   * Number of hours after which data of {@code dataType} expires
   *
   */
  public final Short expirationHours;

  /**
   * Limit in hours on driving duration
   *
   */
  public final Short drivingDurationLimitHours;

  /**
   * Copies the builder's values once, so setter calls on the builder after build do not change
   * this instance; no field is checked, so any of them can be null.
   */
  private DataTypeCleanupConfig(DataTypeCleanupConfigBuilder builder) {
    this.dataType = builder.dataType;
    this.maxNonTripRetentionDays = builder.maxNonTripRetentionDays;
    this.maxTripDataRetentionHours = builder.maxTripDataRetentionHours;
    this.minRetentionHours = builder.minRetentionHours;
    this.expirationHours = builder.expirationHours;
    this.drivingDurationLimitHours = builder.drivingDurationLimitHours;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }

    if (!(o instanceof DataTypeCleanupConfig)) {
      return false;
    }

    DataTypeCleanupConfig other = (DataTypeCleanupConfig) o;
    // Each field is compared null-safely: == covers two nulls or the same object, and otherwise
    // equals decides, so configs whose fields are null in the same places and equal elsewhere are
    // equal.
    return (this.dataType == other.dataType || this.dataType != null && this.dataType.equals(other.dataType))
            && (this.maxNonTripRetentionDays == other.maxNonTripRetentionDays
            || this.maxNonTripRetentionDays != null && this.maxNonTripRetentionDays.equals(other.maxNonTripRetentionDays))
            && (this.maxTripDataRetentionHours == other.maxTripDataRetentionHours
            || this.maxTripDataRetentionHours != null && this.maxTripDataRetentionHours.equals(other.maxTripDataRetentionHours))
            && (this.minRetentionHours == other.minRetentionHours
            || this.minRetentionHours != null && this.minRetentionHours.equals(other.minRetentionHours))
            && (this.expirationHours == other.expirationHours
            || this.expirationHours != null && this.expirationHours.equals(other.expirationHours))
            && (this.drivingDurationLimitHours == other.drivingDurationLimitHours
            || this.drivingDurationLimitHours != null && this.drivingDurationLimitHours.equals(other.drivingDurationLimitHours));
  }

  @Override
  public int hashCode() {
    // For each field in declaration order, the running value is XORed with the field's hash (0 for
    // null) and then multiplied, wrapping on int overflow. It uses the same six fields as equals,
    // so equal configs hash alike.
    int hashCode = 16777619;
    hashCode = (hashCode ^ (this.dataType == null ? 0 : this.dataType.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.maxNonTripRetentionDays == null ? 0 : this.maxNonTripRetentionDays.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.maxTripDataRetentionHours == null ? 0 : this.maxTripDataRetentionHours.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.minRetentionHours == null ? 0 : this.minRetentionHours.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.expirationHours == null ? 0 : this.expirationHours.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.drivingDurationLimitHours == null ? 0 : this.drivingDurationLimitHours.hashCode())) * -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The labels are the Thrift field names rather than the Java names, and null fields print as
    // "null".
    sb.append("DataTypeCleanupConfig");
    sb.append("{");
    sb.append("data_type=").append(this.dataType);
    sb.append(", max_non_trip_retention_days=").append(this.maxNonTripRetentionDays);
    sb.append(", max_trip_data_retention_hours=").append(this.maxTripDataRetentionHours);
    sb.append(", min_retention_hours=").append(this.minRetentionHours);
    sb.append(", expiration_hours=").append(this.expirationHours);
    sb.append(", driving_duration_limit_hours=").append(this.drivingDurationLimitHours);
    sb.append("}");
    return sb.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to the shared ADAPTER so that Struct.write and ADAPTER.write produce the same
    // encoding.
    ADAPTER.write(protocol, this);
  }

  /**
   * The adapter keeps no state, so one instance serves all reads and writes.
   */
  public static final Adapter<DataTypeCleanupConfig, DataTypeCleanupConfigBuilder> ADAPTER = new DataTypeCleanupConfigAdapter();

  static final class DataTypeCleanupConfigAdapter implements Adapter<DataTypeCleanupConfig, DataTypeCleanupConfigBuilder> {
    private DataTypeCleanupConfigAdapter() {}

    @Override
    public DataTypeCleanupConfig read(Protocol protocol) throws IOException {
      return this.read(protocol, new DataTypeCleanupConfigBuilder());
    }

    @Override
    public DataTypeCleanupConfig read(Protocol protocol,
                                      DataTypeCleanupConfigBuilder builder) throws IOException {
      // Fields are read in whatever order the stream holds them until a STOP marker. The field id
      // picks the setter, and a known id with the wrong wire type or an unknown id is skipped, so
      // streams with extra or differently typed fields still parse.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              // An integer that matches no DataType gives null, and the field is then left as the
              // builder had it, which is null for a fresh builder.
              DataType dataType = DataType.findByValue(protocol.readI32());
              if (dataType != null) {
                builder.setDataType(dataType);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.I16) {
              builder.setMaxNonTripRetentionDays(protocol.readI16());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.I16) {
              builder.setMaxTripDataRetentionHours(protocol.readI16());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.I16) {
              builder.setMinRetentionHours(protocol.readI16());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.I16) {
              builder.setExpirationHours(protocol.readI16());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.I16) {
              builder.setDrivingDurationLimitHours(protocol.readI16());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // The builder is not reset here, so with a caller-supplied builder any value set before read
      // survives when the stream lacks that field; a builder holding expirationHours 24 and
      // reading an empty struct builds a config with expirationHours 24.
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, DataTypeCleanupConfig struct) throws IOException {
      protocol.writeStructBegin("DataTypeCleanupConfig");
      // Null fields are omitted entirely, which a reader sees as absent; the ids and types written
      // here must match the cases in read.
      if (struct.dataType != null) {
        protocol.writeFieldBegin("data_type", 1, TType.I32);
        protocol.writeI32(struct.dataType.value);
        protocol.writeFieldEnd();
      }
      if (struct.maxNonTripRetentionDays != null) {
        protocol.writeFieldBegin("max_non_trip_retention_days", 2, TType.I16);
        ShortWriter.writeShort(struct.maxNonTripRetentionDays, protocol);
      }
      if (struct.maxTripDataRetentionHours != null) {
        protocol.writeFieldBegin("max_trip_data_retention_hours", 3, TType.I16);
        ShortWriter.writeShort(struct.maxTripDataRetentionHours, protocol);
      }
      if (struct.minRetentionHours != null) {
        protocol.writeFieldBegin("min_retention_hours", 4, TType.I16);
        ShortWriter.writeShort(struct.minRetentionHours, protocol);
      }
      if (struct.expirationHours != null) {
        protocol.writeFieldBegin("expiration_hours", 5, TType.I16);
        ShortWriter.writeShort(struct.expirationHours, protocol);
      }
      if (struct.drivingDurationLimitHours != null) {
        protocol.writeFieldBegin("driving_duration_limit_hours", 6, TType.I16);
        ShortWriter.writeShort(struct.drivingDurationLimitHours, protocol);
      }
      // The stop marker ends the field list; it is what makes the read loop break.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Mutable collector for the struct's fields; each setter returns this so calls can be chained,
   * and unset fields stay null.
   */
  public static final class DataTypeCleanupConfigBuilder implements StructBuilder<DataTypeCleanupConfig> {
    private DataType dataType;

    private Short maxNonTripRetentionDays;

    private Short maxTripDataRetentionHours;

    private Short minRetentionHours;

    private Short expirationHours;

    private Short drivingDurationLimitHours;

    public DataTypeCleanupConfigBuilder setDataType(DataType dataType) {
      this.dataType = dataType;
      return this;
    }

    public DataTypeCleanupConfigBuilder setMaxNonTripRetentionDays(Short maxNonTripRetentionDays) {
      this.maxNonTripRetentionDays = maxNonTripRetentionDays;
      return this;
    }

    public DataTypeCleanupConfigBuilder setMaxTripDataRetentionHours(Short maxTripDataRetentionHours) {
      this.maxTripDataRetentionHours = maxTripDataRetentionHours;
      return this;
    }

    public DataTypeCleanupConfigBuilder setMinRetentionHours(Short minRetentionHours) {
      this.minRetentionHours = minRetentionHours;
      return this;
    }

    public DataTypeCleanupConfigBuilder setExpirationHours(Short expirationHours) {
      this.expirationHours = expirationHours;
      return this;
    }

    public DataTypeCleanupConfigBuilder setDrivingDurationLimitHours(Short drivingDurationLimitHours) {
      this.drivingDurationLimitHours = drivingDurationLimitHours;
      return this;
    }

    @Override
    public void reset() {
      // Clears all six fields so one builder can be reused for another read without carrying
      // values over.
      this.dataType = null;
      this.maxNonTripRetentionDays = null;
      this.maxTripDataRetentionHours = null;
      this.minRetentionHours = null;
      this.expirationHours = null;
      this.drivingDurationLimitHours = null;
    }

    @Override
    public DataTypeCleanupConfig build() {
      // Builds without validation, so a config with every field null is allowed.
      return new DataTypeCleanupConfig(this);
    }
  }
}
