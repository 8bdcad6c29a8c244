/*
 * Holds the top-level SDK configuration as an immutable value with twelve optional fields: string
 * keys and ids, a schema version, nested configuration structs for trip detection, event
 * detection, upload, miscellaneous settings, logging, datastore and heartbeat, and an ordered list
 * of trip classification rules. The builder collects values, all starting null, and build copies
 * them into the final fields, wrapping the rule list read-only. The private adapter decodes fields
 * by numeric id, handing each nested struct to that type's own ADAPTER, and encodes only non-null
 * fields followed by a stop marker. Instance write delegates to the shared ADAPTER, so both
 * directions use one encoding.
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
import java.util.List;

public final class SdkConfig implements Struct {
  /**
   * Single stateless adapter used by the instance write method and by callers decoding an
   * SdkConfig.
   */
  public static final Adapter<SdkConfig, SdkConfigBuilder> ADAPTER = new SdkConfigAdapter();

  /**
   * Every field is nullable; null means the field was absent on read and makes write skip it.
   */
  public final String sdkKey;

  public final TripDetectionSdkConfig tripDetection;

  public final EventDetectionSdkConfig eventDetection;

  public final UploadSdkConfig upload;

  public final MiscSdkConfig misc;

  public final String experimentId;

  public final Integer schemaVersion;

  public final SdkLogConfig sdkLogConfig;

  public final DatastoreConfig datastoreConfig;

  public final HeartbeatConfig heartbeatConfig;

  public final String beaconUuid;

  /**
   * Order matters: it is kept as read from or written to the wire, and equals compares the lists
   * element by element in order.
   */
  public final List<TripClassificationRule> tripClassificationPrecedenceOrder;

  private SdkConfig(SdkConfigBuilder builder) {
    this.sdkKey = builder.sdkKey;
    this.tripDetection = builder.tripDetection;
    this.eventDetection = builder.eventDetection;
    this.upload = builder.upload;
    this.misc = builder.misc;
    this.experimentId = builder.experimentId;
    this.schemaVersion = builder.schemaVersion;
    this.sdkLogConfig = builder.sdkLogConfig;
    this.datastoreConfig = builder.datastoreConfig;
    this.heartbeatConfig = builder.heartbeatConfig;
    this.beaconUuid = builder.beaconUuid;
    // Collections.unmodifiableList returns a read-only view, not a copy, so later changes to the
    // builder's list still show through this field; a null list stays null rather than becoming
    // empty.
    this.tripClassificationPrecedenceOrder = builder.tripClassificationPrecedenceOrder == null ? null : Collections.unmodifiableList(builder.tripClassificationPrecedenceOrder);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof SdkConfig)) return false;
    SdkConfig that = (SdkConfig) other;
    // Each pair of fields matches when identical, including both null, or when equals holds;
    // nested structs and the list compare through their own equals, so equality reaches down
    // through the whole tree.
    return (this.sdkKey == that.sdkKey || (this.sdkKey != null && this.sdkKey.equals(that.sdkKey)))
       && (this.tripDetection == that.tripDetection || (this.tripDetection != null && this.tripDetection.equals(that.tripDetection)))
       && (this.eventDetection == that.eventDetection || (this.eventDetection != null && this.eventDetection.equals(that.eventDetection)))
       && (this.upload == that.upload || (this.upload != null && this.upload.equals(that.upload)))
       && (this.misc == that.misc || (this.misc != null && this.misc.equals(that.misc)))
       && (this.experimentId == that.experimentId || (this.experimentId != null && this.experimentId.equals(that.experimentId)))
       && (this.schemaVersion == that.schemaVersion || (this.schemaVersion != null && this.schemaVersion.equals(that.schemaVersion)))
       && (this.sdkLogConfig == that.sdkLogConfig || (this.sdkLogConfig != null && this.sdkLogConfig.equals(that.sdkLogConfig)))
       && (this.datastoreConfig == that.datastoreConfig || (this.datastoreConfig != null && this.datastoreConfig.equals(that.datastoreConfig)))
       && (this.heartbeatConfig == that.heartbeatConfig || (this.heartbeatConfig != null && this.heartbeatConfig.equals(that.heartbeatConfig)))
       && (this.beaconUuid == that.beaconUuid || (this.beaconUuid != null && this.beaconUuid.equals(that.beaconUuid)))
       && (this.tripClassificationPrecedenceOrder == that.tripClassificationPrecedenceOrder || (this.tripClassificationPrecedenceOrder != null && this.tripClassificationPrecedenceOrder.equals(that.tripClassificationPrecedenceOrder)));
  }

  @Override
  public int hashCode() {
    // Mixes the fields in declaration order by XOR and multiply, with int overflow wrapping; a
    // null field adds 0, and the list adds List.hashCode, which depends on element order.
    int hashCode = 16777619;
    hashCode = (hashCode ^ (this.sdkKey == null ? 0 : this.sdkKey.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.tripDetection == null ? 0 : this.tripDetection.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.eventDetection == null ? 0 : this.eventDetection.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.upload == null ? 0 : this.upload.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.misc == null ? 0 : this.misc.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.experimentId == null ? 0 : this.experimentId.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.schemaVersion == null ? 0 : this.schemaVersion.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.sdkLogConfig == null ? 0 : this.sdkLogConfig.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.datastoreConfig == null ? 0 : this.datastoreConfig.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.heartbeatConfig == null ? 0 : this.heartbeatConfig.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.beaconUuid == null ? 0 : this.beaconUuid.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.tripClassificationPrecedenceOrder == null ? 0 : this.tripClassificationPrecedenceOrder.hashCode())) * -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    // Nested structs and list elements print through their own toString, so the output spans the
    // whole configuration tree.
    return "SdkConfig{"
    + "sdk_key=" + sdkKey
    + ", trip_detection=" + tripDetection
    + ", event_detection=" + eventDetection
    + ", upload=" + upload
    + ", misc=" + misc
    + ", experiment_id=" + experimentId
    + ", schema_version=" + schemaVersion
    + ", sdk_log_config=" + sdkLogConfig
    + ", datastore_config=" + datastoreConfig
    + ", heartbeat_config=" + heartbeatConfig
    + ", beacon_uuid=" + beaconUuid
    + ", trip_classification_precedence_order=" + tripClassificationPrecedenceOrder
    + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class SdkConfigBuilder implements StructBuilder<SdkConfig> {
    /**
     * Builder fields carry no defaults, so any field that is never set stays null in the built
     * value.
     */
    private String sdkKey;

    private TripDetectionSdkConfig tripDetection;

    private EventDetectionSdkConfig eventDetection;

    private UploadSdkConfig upload;

    private MiscSdkConfig misc;

    private String experimentId;

    private Integer schemaVersion;

    private SdkLogConfig sdkLogConfig;

    private DatastoreConfig datastoreConfig;

    private HeartbeatConfig heartbeatConfig;

    private String beaconUuid;

    private List<TripClassificationRule> tripClassificationPrecedenceOrder;

    /**
     * Each setter replaces the stored value and returns the builder so calls can be chained;
     * passing null clears the field.
     */
    public SdkConfigBuilder setSdkKey(String sdkKey) {
      this.sdkKey = sdkKey;
      return this;
    }

    public SdkConfigBuilder setTripDetection(TripDetectionSdkConfig tripDetection) {
      this.tripDetection = tripDetection;
      return this;
    }

    public SdkConfigBuilder setEventDetection(EventDetectionSdkConfig eventDetection) {
      this.eventDetection = eventDetection;
      return this;
    }

    public SdkConfigBuilder setUpload(UploadSdkConfig upload) {
      this.upload = upload;
      return this;
    }

    public SdkConfigBuilder setMisc(MiscSdkConfig misc) {
      this.misc = misc;
      return this;
    }

    public SdkConfigBuilder setExperimentId(String experimentId) {
      this.experimentId = experimentId;
      return this;
    }

    public SdkConfigBuilder setSchemaVersion(Integer schemaVersion) {
      this.schemaVersion = schemaVersion;
      return this;
    }

    public SdkConfigBuilder setSdkLogConfig(SdkLogConfig sdkLogConfig) {
      this.sdkLogConfig = sdkLogConfig;
      return this;
    }

    /**
     * Datastore configuration
     *
     */
    public SdkConfigBuilder setDatastoreConfig(DatastoreConfig datastoreConfig) {
      this.datastoreConfig = datastoreConfig;
      return this;
    }

    /**
     * Heartbeat configuration
     *
     */
    public SdkConfigBuilder setHeartbeatConfig(HeartbeatConfig heartbeatConfig) {
      this.heartbeatConfig = heartbeatConfig;
      return this;
    }

    /**
     * Beacon uuid
     *
     */
    public SdkConfigBuilder setBeaconUuid(String beaconUuid) {
      this.beaconUuid = beaconUuid;
      return this;
    }

    /**
     * Precedence order of trip classification rules to be applied
     * **/
    public SdkConfigBuilder setTripClassificationPrecedenceOrder(List<TripClassificationRule> tripClassificationPrecedenceOrder) {
      // The list is kept by reference and build wraps it without copying, so the caller must not
      // change it after build if the built value is to stay fixed.
      this.tripClassificationPrecedenceOrder = tripClassificationPrecedenceOrder;
      return this;
    }

    @Override
    public void reset() {
      // Clears every field to null, leaving the builder in the same state as a newly created one.
      this.sdkKey = null;
      this.tripDetection = null;
      this.eventDetection = null;
      this.upload = null;
      this.misc = null;
      this.experimentId = null;
      this.schemaVersion = null;
      this.sdkLogConfig = null;
      this.datastoreConfig = null;
      this.heartbeatConfig = null;
      this.beaconUuid = null;
      this.tripClassificationPrecedenceOrder = null;
    }

    @Override
    public SdkConfig build() {
      // Every call makes a new instance from the current builder state; the builder stays usable,
      // but the rule list is shared with each instance built from it.
      return new SdkConfig(this);
    }
  }

  private static final class SdkConfigAdapter implements Adapter<SdkConfig, SdkConfigBuilder> {
    @Override
    public SdkConfig read(Protocol protocol) throws IOException {
      // Starting from a fresh builder means every field absent from the input comes back null.
      return read(protocol, new SdkConfigBuilder());
    }

    @Override
    public SdkConfig read(Protocol protocol, SdkConfigBuilder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
          // String fields use ids 1, 6 and 11; a non-STRING type at any of these ids is skipped
          // and the builder value is left unchanged.
          if (field.typeId == TType.STRING) {
            builder.setSdkKey(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 2:
          // A nested struct is decoded inline by its own type's adapter, which consumes everything
          // up to that struct's end marker before control returns here.
          if (field.typeId == TType.STRUCT) {
            builder.setTripDetection(TripDetectionSdkConfig.ADAPTER.read(protocol));
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 3:
          if (field.typeId == TType.STRUCT) {
            // The two-argument read is handed a new builder on each decode, so nothing carries
            // over from an earlier event detection value.
            builder.setEventDetection(EventDetectionSdkConfig.ADAPTER.read(protocol, new EventDetectionSdkConfig.EventDetectionSdkConfigBuilder()));
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 4:
          if (field.typeId == TType.STRUCT) {
            builder.setUpload(UploadSdkConfig.ADAPTER.read(protocol));
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 5:
          if (field.typeId == TType.STRUCT) {
            builder.setMisc(MiscSdkConfig.ADAPTER.read(protocol));
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 6:
          if (field.typeId == TType.STRING) {
            builder.setExperimentId(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 7:
          // The schema version is read only as I32; any other type at id 7 is skipped.
          if (field.typeId == TType.I32) {
            builder.setSchemaVersion(protocol.readI32());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 8:
          if (field.typeId == TType.STRUCT) {
            builder.setSdkLogConfig(SdkLogConfig.ADAPTER.read(protocol));
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 9:
          if (field.typeId == TType.STRUCT) {
            builder.setDatastoreConfig(DatastoreConfig.ADAPTER.read(protocol));
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 10:
          if (field.typeId == TType.STRUCT) {
            builder.setHeartbeatConfig(HeartbeatConfig.ADAPTER.read(protocol, new HeartbeatConfig.Builder()));
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 11:
          if (field.typeId == TType.STRING) {
            builder.setBeaconUuid(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 12:
          // The list header gives the element count, which both presizes the ArrayList and bounds
          // the loop, and each element is read as a TripClassificationRule with its own fresh
          // builder. For example, a header with size 3 yields a three-element list in wire order,
          // which is the precedence order kept by the built value.
          if (field.typeId == TType.LIST) {
            ListMetadata listMetadata = protocol.readListBegin();
            List<TripClassificationRule> rules = new ArrayList<TripClassificationRule>(listMetadata.size);
            for (int i = 0; i < listMetadata.size; i++) {
              TripClassificationRule rule;
              rule = TripClassificationRule.ADAPTER.read(protocol, new TripClassificationRule.TripClassificationRuleBuilder());
              rules.add(rule);
            }
            // The list is closed before the outer readFieldEnd, and the builder receives it only
            // after every element has been read, so an IOException partway through leaves the
            // builder's earlier value in place.
            protocol.readListEnd();
            builder.setTripClassificationPrecedenceOrder(rules);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          default:
          ProtocolUtil.skip(protocol, field.typeId);
          break;
        }
        // Each field, read or skipped, is closed before the next header is looked for.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, SdkConfig struct) throws IOException {
      // Fields are written in ascending id order with the same ids and wire types that the read
      // switch expects for each case.
      protocol.writeStructBegin("SdkConfig");
      if (struct.sdkKey != null) {
        protocol.writeFieldBegin("sdk_key", 1, TType.STRING);
        protocol.writeString(struct.sdkKey);
        protocol.writeFieldEnd();
      }
      if (struct.tripDetection != null) {
        protocol.writeFieldBegin("trip_detection", 2, TType.STRUCT);
        // Each nested value is written between its field's begin and end markers by that type's
        // own adapter.
        TripDetectionSdkConfig.ADAPTER.write(protocol, struct.tripDetection);
        protocol.writeFieldEnd();
      }
      if (struct.eventDetection != null) {
        protocol.writeFieldBegin("event_detection", 3, TType.STRUCT);
        EventDetectionSdkConfig.ADAPTER.write(protocol, struct.eventDetection);
        protocol.writeFieldEnd();
      }
      if (struct.upload != null) {
        protocol.writeFieldBegin("upload", 4, TType.STRUCT);
        UploadSdkConfig.ADAPTER.write(protocol, struct.upload);
        protocol.writeFieldEnd();
      }
      if (struct.misc != null) {
        protocol.writeFieldBegin("misc", 5, TType.STRUCT);
        MiscSdkConfig.ADAPTER.write(protocol, struct.misc);
        protocol.writeFieldEnd();
      }
      if (struct.experimentId != null) {
        protocol.writeFieldBegin("experiment_id", 6, TType.STRING);
        protocol.writeString(struct.experimentId);
        protocol.writeFieldEnd();
      }
      if (struct.schemaVersion != null) {
        protocol.writeFieldBegin("schema_version", 7, TType.I32);
        protocol.writeI32(struct.schemaVersion);
        protocol.writeFieldEnd();
      }
      if (struct.sdkLogConfig != null) {
        protocol.writeFieldBegin("sdk_log_config", 8, TType.STRUCT);
        SdkLogConfig.ADAPTER.write(protocol, struct.sdkLogConfig);
        protocol.writeFieldEnd();
      }
      if (struct.datastoreConfig != null) {
        protocol.writeFieldBegin("datastore_config", 9, TType.STRUCT);
        DatastoreConfig.ADAPTER.write(protocol, struct.datastoreConfig);
        protocol.writeFieldEnd();
      }
      if (struct.heartbeatConfig != null) {
        protocol.writeFieldBegin("heartbeat_config", 10, TType.STRUCT);
        HeartbeatConfig.ADAPTER.write(protocol, struct.heartbeatConfig);
        protocol.writeFieldEnd();
      }
      if (struct.beaconUuid != null) {
        protocol.writeFieldBegin("beacon_uuid", 11, TType.STRING);
        protocol.writeString(struct.beaconUuid);
        protocol.writeFieldEnd();
      }
      if (struct.tripClassificationPrecedenceOrder != null) {
        protocol.writeFieldBegin("trip_classification_precedence_order", 12, TType.LIST);
        {
          // The header declares STRUCT elements and the current size, and each rule then writes
          // itself, so the declared count always equals the number of elements that follow.
          protocol.writeListBegin(TType.STRUCT, struct.tripClassificationPrecedenceOrder.size());
          for (TripClassificationRule rule : struct.tripClassificationPrecedenceOrder)
          {
            rule.write(protocol);
          }
          protocol.writeListEnd();
        }
        protocol.writeFieldEnd();
      }
      // On the reading side the stop marker is what ends the field loop; without it read would
      // keep consuming headers.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }
}
