/*
 * Carries data-retention and cleanup settings as an immutable Thrift struct that is read from and
 * written to a Thrifty Protocol. Values flow from the wire into DatastoreConfigBuilder through
 * DatastoreConfigAdapter.read, and build() then moves them into the final fields. write sends them
 * back out through the same adapter, field by field in id order 1 to 7. Because the builder starts
 * with non-null defaults for the five Short fields, a struct decoded from input that omits them
 * still carries those defaults, while the two cleanup lists stay null unless present.
 */
package com.gallevo.sdk.internal;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Model to represent Datastore-config.
 */
public final class DatastoreConfig implements Struct {
  /**
   * Shared stateless adapter used by write() and by callers that decode this struct; its
   * constructor is private, so this is the only instance this file creates.
   */
  public static final Adapter<DatastoreConfig, DatastoreConfig.DatastoreConfigBuilder> ADAPTER = new DatastoreConfig.DatastoreConfigAdapter();

  /**
   * Cleanup configuration for custom Android data types.
   */
  
  public final List<DataTypeCleanupConfig> androidCleanupConfigs;

  /**
   * Cleanup configuration for custom iOS data types.
   */
  
  public final List<DataTypeCleanupConfig> iosCleanupConfigs;

  /**
   * The maximum number of days to keep non-trip data. Default is 3 days.
   */
  
  public final Short maxNonTripRetentionDays;

  /**
   * The maximum number of hours to keep trip data.
   */
  
  public final Short maxTripDataRetentionHours;

  /**
   * The default minimum retention in hours.
   */
  
  public final Short defaultMinRetentionHours;

  /**
   * The default expiration in hours.
   */
  
  public final Short defaultExpirationHours;

  /**
   * The default limit of driving duration in hours.
   */
  
  
  public final Short defaultDrivingDurationLimitHours;

  /**
   * Only build() calls this; each value is taken from the builder as it stands at that moment.
   */
  private DatastoreConfig(DatastoreConfig.DatastoreConfigBuilder builder) {
    // unmodifiableList wraps the builder's list as a read-only view rather than copying it, so a
    // later change made through that list reference still shows here; null stays null.
    this.androidCleanupConfigs = builder.androidCleanupConfigs == null?null:Collections.unmodifiableList(builder.androidCleanupConfigs);
    this.iosCleanupConfigs = builder.iosCleanupConfigs == null?null:Collections.unmodifiableList(builder.iosCleanupConfigs);
    this.maxNonTripRetentionDays = builder.maxNonTripRetentionDays;
    this.maxTripDataRetentionHours = builder.maxTripDataRetentionHours;
    this.defaultMinRetentionHours = builder.defaultMinRetentionHours;
    this.defaultExpirationHours = builder.defaultExpirationHours;
    this.defaultDrivingDurationLimitHours = builder.defaultDrivingDurationLimitHours;
  }

  /**
   * Field-by-field value equality where two null fields count as equal; the lists compare element
   * by element in order, so the same configs in a different order are not equal.
   */
  public final boolean equals(Object other) {
    if(this == other) {
      return true;
    } else if(other == null) {
      return false;
    } else if(!(other instanceof DatastoreConfig)) {
      return false;
    } else {
      DatastoreConfig that = (DatastoreConfig)other;
      return (this.androidCleanupConfigs == that.androidCleanupConfigs || this.androidCleanupConfigs != null && this.androidCleanupConfigs.equals(that.androidCleanupConfigs)) && (this.iosCleanupConfigs == that.iosCleanupConfigs || this.iosCleanupConfigs != null && this.iosCleanupConfigs.equals(that.iosCleanupConfigs)) && (this.maxNonTripRetentionDays == that.maxNonTripRetentionDays || this.maxNonTripRetentionDays != null && this.maxNonTripRetentionDays.equals(that.maxNonTripRetentionDays)) && (this.maxTripDataRetentionHours == that.maxTripDataRetentionHours || this.maxTripDataRetentionHours != null && this.maxTripDataRetentionHours.equals(that.maxTripDataRetentionHours)) && (this.defaultMinRetentionHours == that.defaultMinRetentionHours || this.defaultMinRetentionHours != null && this.defaultMinRetentionHours.equals(that.defaultMinRetentionHours)) && (this.defaultExpirationHours == that.defaultExpirationHours || this.defaultExpirationHours != null && this.defaultExpirationHours.equals(that.defaultExpirationHours)) && (this.defaultDrivingDurationLimitHours == that.defaultDrivingDurationLimitHours || this.defaultDrivingDurationLimitHours != null && this.defaultDrivingDurationLimitHours.equals(that.defaultDrivingDurationLimitHours));
    }
  }

  public final int hashCode() {
    // Each step XORs the running value with one field's hash (0 for null) and multiplies by a
    // fixed constant, so field order affects the result and equal structs get equal hashes.
    int hashCode1 = (16777619 ^ (this.androidCleanupConfigs == null?0:this.androidCleanupConfigs.hashCode())) * -2128831035;
    hashCode1 = (hashCode1 ^ (this.iosCleanupConfigs == null?0:this.iosCleanupConfigs.hashCode())) * -2128831035;
    hashCode1 = (hashCode1 ^ (this.maxNonTripRetentionDays == null?0:this.maxNonTripRetentionDays.hashCode())) * -2128831035;
    hashCode1 = (hashCode1 ^ (this.maxTripDataRetentionHours == null?0:this.maxTripDataRetentionHours.hashCode())) * -2128831035;
    hashCode1 = (hashCode1 ^ (this.defaultMinRetentionHours == null?0:this.defaultMinRetentionHours.hashCode())) * -2128831035;
    hashCode1 = (hashCode1 ^ (this.defaultExpirationHours == null?0:this.defaultExpirationHours.hashCode())) * -2128831035;
    hashCode1 = (hashCode1 ^ (this.defaultDrivingDurationLimitHours == null?0:this.defaultDrivingDurationLimitHours.hashCode())) * -2128831035;
    return hashCode1;
  }

  /**
   * Labels use the wire names passed to writeFieldBegin rather than the Java field names, and null
   * fields print as null.
   */
  public final String toString() {
    StringBuilder toStringBuilder = Strings.startBuilder("DatastoreConfig{custom_data_types_cleanup_config_android=").append(this.androidCleanupConfigs);
    toStringBuilder.append(", ").append("custom_data_types_cleanup_config_ios").append("=").append(this.iosCleanupConfigs);
    toStringBuilder.append(", ").append("max_default_non_trip_retention_days").append("=").append(this.maxNonTripRetentionDays);
    toStringBuilder.append(", ").append("max_default_trip_data_retention_hours").append("=").append(this.maxTripDataRetentionHours);
    toStringBuilder.append(", ").append("default_min_retention_hours").append("=").append(this.defaultMinRetentionHours);
    toStringBuilder.append(", ").append("default_expiration_hours").append("=").append(this.defaultExpirationHours);
    toStringBuilder.append(", ").append("default_driving_duration_limit_hours").append("=").append(this.defaultDrivingDurationLimitHours);
    return toStringBuilder.append("}").toString();
  }

  /**
   * Delegates to ADAPTER so struct encoding lives in one place.
   */
  public final void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Reads and writes the struct field by field; only ids 1 to 7 are known.
   */
  static final class DatastoreConfigAdapter implements Adapter<DatastoreConfig, DatastoreConfig.DatastoreConfigBuilder> {
    private DatastoreConfigAdapter() {
    }

    /**
     * Loops over fields until a STOP marker, then builds from whatever the builder holds. Passing
     * a builder lets callers preload values; fields absent from the input keep the builder's
     * existing value, e.g. a fresh builder's 3 for field 3.
     */
    public final DatastoreConfig read(Protocol protocol, DatastoreConfig.DatastoreConfigBuilder builder) throws IOException {
      protocol.readStructBegin();

      while(true) {
        FieldMetadata field = protocol.readFieldBegin();
        // The STOP check must come before the switch, since a STOP header carries no field id or
        // value to read.
        if(field.typeId == TType.STOP) {
          protocol.readStructEnd();
          return builder.build();
        }

        ListMetadata list;
        int i;
        ArrayList<DataTypeCleanupConfig> configs;
        // Dispatches on the numeric field id, not the name, so changing an id changes how existing
        // encoded data is read.
        switch(field.fieldId) {
        case 1:
          // A field whose wire type does not match the expected one is skipped rather than
          // rejected, leaving the builder's value unchanged.
          if(field.typeId == TType.LIST) {
            list = protocol.readListBegin();
            // Presized from the list header's element count; each element is decoded with a fresh
            // DataTypeCleanupConfig builder so no values carry over between elements.
            configs = new ArrayList<>(list.size);

            for(i = 0; i < list.size; ++i) {
              configs.add(DataTypeCleanupConfig.ADAPTER.read(protocol, new DataTypeCleanupConfig.DataTypeCleanupConfigBuilder()));
            }

            protocol.readListEnd();
            builder.setAndroidCleanupConfigs(configs);
            break;
          }

          // Skips the whole mis-typed value so the stream stays positioned at the next field
          // header.
          ProtocolUtil.skip(protocol, field.typeId);
          break;
        case 2:
          if(field.typeId == TType.LIST) {
            list = protocol.readListBegin();
            configs = new ArrayList<>(list.size);

            for(i = 0; i < list.size; ++i) {
              configs.add(DataTypeCleanupConfig.ADAPTER.read(protocol, new DataTypeCleanupConfig.DataTypeCleanupConfigBuilder()));
            }

            protocol.readListEnd();
            builder.setIosCleanupConfigs(configs);
            break;
          }

          ProtocolUtil.skip(protocol, field.typeId);
          break;
        case 3:
          // readI16 gives a primitive short, which is boxed to match the builder's Short setters.
          if(field.typeId == TType.I16) {
            builder.setMaxNonTripRetentionDays(Short.valueOf(protocol.readI16()));
            break;
          }

          ProtocolUtil.skip(protocol, field.typeId);
          break;
        case 4:
          if(field.typeId == TType.I16) {
            builder.setMaxTripDataRetentionHours(Short.valueOf(protocol.readI16()));
            break;
          }

          ProtocolUtil.skip(protocol, field.typeId);
          break;
        case 5:
          if(field.typeId == TType.I16) {
            builder.setDefaultMinRetentionHours(Short.valueOf(protocol.readI16()));
            break;
          }

          ProtocolUtil.skip(protocol, field.typeId);
          break;
        case 6:
          if(field.typeId == TType.I16) {
            builder.setDefaultExpirationHours(Short.valueOf(protocol.readI16()));
            break;
          }

          ProtocolUtil.skip(protocol, field.typeId);
          break;
        case 7:
          if(field.typeId == TType.I16) {
            builder.setDefaultDrivingDurationLimitHours(Short.valueOf(protocol.readI16()));
            break;
          }

          ProtocolUtil.skip(protocol, field.typeId);
          break;
        // Unknown ids are skipped, so input carrying extra fields still decodes the known ones.
        default:
          ProtocolUtil.skip(protocol, field.typeId);
        }

        // Called after every field, skipped or not, to close it before the next header is read.
        protocol.readFieldEnd();
      }
    }

    /**
     * Writes only non-null fields, in id order, followed by a STOP marker; a null field is left
     * out of the output, and a reader then falls back to its builder's value.
     */
    public final void write(Protocol protocol, DatastoreConfig struct) throws IOException {
      protocol.writeStructBegin("DatastoreConfig");
      Iterator<DataTypeCleanupConfig> iterator;
      if(struct.androidCleanupConfigs != null) {
        protocol.writeFieldBegin("custom_data_types_cleanup_config_android", 1, TType.LIST);
        // Element type STRUCT and the list size go in the header so the reader can presize and
        // decode each element.
        protocol.writeListBegin(TType.STRUCT, struct.androidCleanupConfigs.size());
        iterator = struct.androidCleanupConfigs.iterator();

        while(iterator.hasNext()) {
          DataTypeCleanupConfig iter = iterator.next();
          DataTypeCleanupConfig.ADAPTER.write(protocol, iter);
        }

        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }

      if(struct.iosCleanupConfigs != null) {
        protocol.writeFieldBegin("custom_data_types_cleanup_config_ios", 2, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.iosCleanupConfigs.size());
        iterator = struct.iosCleanupConfigs.iterator();

        while(iterator.hasNext()) {
          DataTypeCleanupConfig iter = iterator.next();
          DataTypeCleanupConfig.ADAPTER.write(protocol, iter);
        }

        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }

      // A null Short is omitted, not written as zero.
      if(struct.maxNonTripRetentionDays != null) {
        protocol.writeFieldBegin("max_default_non_trip_retention_days", 3, TType.I16);
        ShortWriter.writeShort(struct.maxNonTripRetentionDays, protocol);
      }

      if(struct.maxTripDataRetentionHours != null) {
        protocol.writeFieldBegin("max_default_trip_data_retention_hours", 4, TType.I16);
        ShortWriter.writeShort(struct.maxTripDataRetentionHours, protocol);
      }

      if(struct.defaultMinRetentionHours != null) {
        protocol.writeFieldBegin("default_min_retention_hours", 5, TType.I16);
        ShortWriter.writeShort(struct.defaultMinRetentionHours, protocol);
      }

      if(struct.defaultExpirationHours != null) {
        protocol.writeFieldBegin("default_expiration_hours", 6, TType.I16);
        ShortWriter.writeShort(struct.defaultExpirationHours, protocol);
      }

      if(struct.defaultDrivingDurationLimitHours != null) {
        protocol.writeFieldBegin("default_driving_duration_limit_hours", 7, TType.I16);
        ShortWriter.writeShort(struct.defaultDrivingDurationLimitHours, protocol);
      }

      // The STOP marker ends the field list; read() relies on it to know where this struct stops.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    /**
     * Convenience entry point that decodes with a fresh builder, so omitted Short fields come out
     * as the builder defaults.
     */
    public final DatastoreConfig read(Protocol protocol) throws IOException {
      return this.read(protocol, new DatastoreConfig.DatastoreConfigBuilder());
    }
  }

  /**
   * Mutable, reusable accumulator for the struct; setters return this for chaining and accept
   * null, which build() keeps as null.
   */
  public static final class DatastoreConfigBuilder implements StructBuilder<DatastoreConfig> {
    private List<DataTypeCleanupConfig> androidCleanupConfigs = null;
    private List<DataTypeCleanupConfig> iosCleanupConfigs = null;
    private Short maxNonTripRetentionDays;
    private Short maxTripDataRetentionHours;
    private Short defaultMinRetentionHours;
    private Short defaultExpirationHours;
   
    private Short defaultDrivingDurationLimitHours;

    /**
     * Defaults: 3 non-trip retention days, 30 trip-data hours, 72 minimum retention hours, 720
     * expiration hours and 30 driving-duration hours; the two lists start null.
     */
    public DatastoreConfigBuilder() {
      this.maxNonTripRetentionDays = Short.valueOf((short)3);
      this.maxTripDataRetentionHours = Short.valueOf((short)30);
      this.defaultMinRetentionHours = Short.valueOf((short)72);
      this.defaultExpirationHours = Short.valueOf((short)720);
     
      this.defaultDrivingDurationLimitHours = Short.valueOf((short)30);
    }

    /**
     * Restores exactly the constructor's defaults so one builder can be reused; keep the two in
     * step when a default changes.
     */
    public final void reset() {
      this.androidCleanupConfigs = null;
      this.iosCleanupConfigs = null;
      this.maxNonTripRetentionDays = Short.valueOf((short)3);
      this.maxTripDataRetentionHours = Short.valueOf((short)30);
      this.defaultMinRetentionHours = Short.valueOf((short)72);
      this.defaultExpirationHours = Short.valueOf((short)720);
    
      this.defaultDrivingDurationLimitHours = Short.valueOf((short)30);
    }

    /**
     * Stores the caller's list itself, not a copy; the built struct wraps that same list.
     */
    public final DatastoreConfig.DatastoreConfigBuilder setAndroidCleanupConfigs(List<DataTypeCleanupConfig> androidCleanupConfigs) {
      this.androidCleanupConfigs = androidCleanupConfigs;
      return this;
    }

    public final DatastoreConfig.DatastoreConfigBuilder setIosCleanupConfigs(List<DataTypeCleanupConfig> iosCleanupConfigs) {
      this.iosCleanupConfigs = iosCleanupConfigs;
      return this;
    }

    public final DatastoreConfig.DatastoreConfigBuilder setDefaultMinRetentionHours(Short defaultMinRetentionHours) {
      this.defaultMinRetentionHours = defaultMinRetentionHours;
      return this;
    }

    public final DatastoreConfig.DatastoreConfigBuilder setMaxNonTripRetentionDays(Short maxNonTripRetentionDays) {
      this.maxNonTripRetentionDays = maxNonTripRetentionDays;
      return this;
    }

    public final DatastoreConfig.DatastoreConfigBuilder setMaxTripDataRetentionHours(Short maxTripDataRetentionHours) {
      this.maxTripDataRetentionHours = maxTripDataRetentionHours;
      return this;
    }

    public final DatastoreConfig.DatastoreConfigBuilder setDefaultDrivingDurationLimitHours(Short defaultDrivingDurationLimitHours) {
      this.defaultDrivingDurationLimitHours = defaultDrivingDurationLimitHours;
      return this;
    }

    public final DatastoreConfig.DatastoreConfigBuilder setDefaultExpirationHours(Short defaultExpirationHours) {
      this.defaultExpirationHours = defaultExpirationHours;
      return this;
    }

    /**
     * Each call makes a new struct from the current values, and the builder stays usable
     * afterwards.
     */
    public final DatastoreConfig build() {
      return new DatastoreConfig(this);
    }
  }
}
