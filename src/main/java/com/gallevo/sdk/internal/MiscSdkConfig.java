/*
 * Holds twelve SDK-wide settings as an immutable Thrift struct and converts it to and from a
 * Thrift Protocol. A MiscSdkConfigBuilder carries the values: defaults are preloaded for the ten
 * Boolean and enum fields, while the list and the nested config start as null. build() passes the
 * builder to the private constructor, which copies each value. The shared ADAPTER reads a stream
 * by filling a fresh builder field by field; it parses the list of ZDRDataTypeStruct items inline
 * and hands the nested DeviceBasedSdkConfig to that type's own adapter. On write, the adapter
 * emits only the non-null fields, under ids 1 to 12.
 */
package com.gallevo.sdk.internal;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Configuration for miscellaneous fields in the SDK.
 */
public final class MiscSdkConfig implements Struct {
  /**
   * Should the system stopSignificantLocationUpdate on teardown. Default is True.
   */
  public final Boolean stopSignificantLocationUpdatesOnTeardown;

  /**
   * Controls the log level for client SDK.
   */
  public final SdkLogLevel clientLogLevel;

  /**
   * Controls if additional data types need be generated.
   */
  public final List<ZDRDataTypeStruct> additionalDataTypesToGenerate;

  /**
   * Controls if motion data should be turned on on iPad.
   */
  public final Boolean collectMotionDataOnIpad;

  /**
   * Controls if a wake lock should be enabled on Android.
   */
  public final Boolean enableWakeLockOnAndroid;

  /**
   * Controls PGR distance computation.
   */
  public final Boolean computePgrDistance;

  /**
   * Enable high frequency GPS updates on android.
   *
   * False by default.
   */
  public final Boolean enableHighFreqGpsAndroid;

  /**
   * Builder default is false; sent as field id 8.
   */
  public final Boolean computeMountFraction;

  /**
   * Configuration for device based sdk
   */
  public final DeviceBasedSdkConfig deviceBasedSdkConfig;

  /**
   * Enable beacon based vehicle tagging.
   */
  public final Boolean beaconVehicleTaggingEnabled;

  /**
   * Enforces business hours restrictions for the SDK.
   * Default is False.
   */
  public final Boolean businessHoursEnabled;

  /**
   * Enables crash detection for iOS.
   */
  public final Boolean enableIosCrashDetection;

  /**
   * The one adapter instance; write() on a struct delegates to it.
   */
  public static final Adapter<MiscSdkConfig, MiscSdkConfigBuilder> ADAPTER = new MiscSdkConfigAdapter();

  /**
   * Private, so build() is the way to obtain an instance. Values are copied from the builder at
   * the moment of the call.
   */
  private MiscSdkConfig(MiscSdkConfigBuilder builder) {
    this.stopSignificantLocationUpdatesOnTeardown = builder.stopSignificantLocationUpdatesOnTeardown;
    this.clientLogLevel = builder.clientLogLevel;
    // Collections.unmodifiableList wraps the list rather than copying it. Callers cannot change
    // the list through this field, but later changes to the list object passed to the builder
    // still show through. A null list stays null.
    this.additionalDataTypesToGenerate = builder.additionalDataTypesToGenerate == null ? null : Collections.unmodifiableList(builder.additionalDataTypesToGenerate);
    this.collectMotionDataOnIpad = builder.collectMotionDataOnIpad;
    this.enableWakeLockOnAndroid = builder.enableWakeLockOnAndroid;
    this.computePgrDistance = builder.computePgrDistance;
    this.enableHighFreqGpsAndroid = builder.enableHighFreqGpsAndroid;
    this.computeMountFraction = builder.computeMountFraction;
    this.deviceBasedSdkConfig = builder.deviceBasedSdkConfig;
    this.beaconVehicleTaggingEnabled = builder.beaconVehicleTaggingEnabled;
    this.businessHoursEnabled = builder.businessHoursEnabled;
    this.enableIosCrashDetection = builder.enableIosCrashDetection;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof MiscSdkConfig)) return false;
    MiscSdkConfig that = (MiscSdkConfig) other;
    // Null-safe per field. The list is compared element by element through List.equals, and
    // deviceBasedSdkConfig through its own equals.
    return (this.stopSignificantLocationUpdatesOnTeardown == that.stopSignificantLocationUpdatesOnTeardown || (this.stopSignificantLocationUpdatesOnTeardown != null && this.stopSignificantLocationUpdatesOnTeardown.equals(that.stopSignificantLocationUpdatesOnTeardown)))
 && (this.clientLogLevel == that.clientLogLevel || (this.clientLogLevel != null && this.clientLogLevel.equals(that.clientLogLevel)))
 && (this.additionalDataTypesToGenerate == that.additionalDataTypesToGenerate || (this.additionalDataTypesToGenerate != null && this.additionalDataTypesToGenerate.equals(that.additionalDataTypesToGenerate)))
 && (this.collectMotionDataOnIpad == that.collectMotionDataOnIpad || (this.collectMotionDataOnIpad != null && this.collectMotionDataOnIpad.equals(that.collectMotionDataOnIpad)))
 && (this.enableWakeLockOnAndroid == that.enableWakeLockOnAndroid || (this.enableWakeLockOnAndroid != null && this.enableWakeLockOnAndroid.equals(that.enableWakeLockOnAndroid)))
 && (this.computePgrDistance == that.computePgrDistance || (this.computePgrDistance != null && this.computePgrDistance.equals(that.computePgrDistance)))
 && (this.enableHighFreqGpsAndroid == that.enableHighFreqGpsAndroid || (this.enableHighFreqGpsAndroid != null && this.enableHighFreqGpsAndroid.equals(that.enableHighFreqGpsAndroid)))
 && (this.computeMountFraction == that.computeMountFraction || (this.computeMountFraction != null && this.computeMountFraction.equals(that.computeMountFraction)))
 && (this.deviceBasedSdkConfig == that.deviceBasedSdkConfig || (this.deviceBasedSdkConfig != null && this.deviceBasedSdkConfig.equals(that.deviceBasedSdkConfig)))
 && (this.beaconVehicleTaggingEnabled == that.beaconVehicleTaggingEnabled || (this.beaconVehicleTaggingEnabled != null && this.beaconVehicleTaggingEnabled.equals(that.beaconVehicleTaggingEnabled)))
 && (this.businessHoursEnabled == that.businessHoursEnabled || (this.businessHoursEnabled != null && this.businessHoursEnabled.equals(that.businessHoursEnabled)))
 && (this.enableIosCrashDetection == that.enableIosCrashDetection || (this.enableIosCrashDetection != null && this.enableIosCrashDetection.equals(that.enableIosCrashDetection)));
  }

  @Override
  public int hashCode() {
    // XOR each field's hash into h, multiply, and let int overflow wrap. Nulls add 0, and the
    // order of the twelve steps determines the result.
    int h = 16777619;
    h = (h ^ (stopSignificantLocationUpdatesOnTeardown == null ? 0 : this.stopSignificantLocationUpdatesOnTeardown.hashCode())) * -2128831035;
    h = (h ^ (clientLogLevel == null ? 0 : this.clientLogLevel.hashCode())) * -2128831035;
    h = (h ^ (additionalDataTypesToGenerate == null ? 0 : this.additionalDataTypesToGenerate.hashCode())) * -2128831035;
    h = (h ^ (collectMotionDataOnIpad == null ? 0 : this.collectMotionDataOnIpad.hashCode())) * -2128831035;
    h = (h ^ (enableWakeLockOnAndroid == null ? 0 : this.enableWakeLockOnAndroid.hashCode())) * -2128831035;
    h = (h ^ (computePgrDistance == null ? 0 : this.computePgrDistance.hashCode())) * -2128831035;
    h = (h ^ (enableHighFreqGpsAndroid == null ? 0 : this.enableHighFreqGpsAndroid.hashCode())) * -2128831035;
    h = (h ^ (computeMountFraction == null ? 0 : this.computeMountFraction.hashCode())) * -2128831035;
    h = (h ^ (deviceBasedSdkConfig == null ? 0 : this.deviceBasedSdkConfig.hashCode())) * -2128831035;
    h = (h ^ (beaconVehicleTaggingEnabled == null ? 0 : this.beaconVehicleTaggingEnabled.hashCode())) * -2128831035;
    h = (h ^ (businessHoursEnabled == null ? 0 : this.businessHoursEnabled.hashCode())) * -2128831035;
    h = (h ^ (enableIosCrashDetection == null ? 0 : this.enableIosCrashDetection.hashCode())) * -2128831035;
    return h;
  }

  @Override
  public String toString() {
    // Values are labelled with their wire names. The list prints through its own toString, and the
    // nested config through DeviceBasedSdkConfig's.
    return Strings.startBuilder("MiscSdkConfig{stop_significant_location_updates_on_teardown=")
        .append(this.stopSignificantLocationUpdatesOnTeardown)
        .append(", client_log_level=").append(this.clientLogLevel)
        .append(", additional_data_types_to_generate=").append(this.additionalDataTypesToGenerate)
        .append(", collect_motion_data_on_ipad=").append(this.collectMotionDataOnIpad)
        .append(", enable_wake_lock_on_android=").append(this.enableWakeLockOnAndroid)
        .append(", compute_pgr_distance=").append(this.computePgrDistance)
        .append(", enable_high_freq_gps_android=").append(this.enableHighFreqGpsAndroid)
        .append(", compute_mount_fraction=").append(this.computeMountFraction)
        .append(", device_based_sdk_config=").append(this.deviceBasedSdkConfig)
        .append(", beacon_vehicle_tagging_enabled=").append(this.beaconVehicleTaggingEnabled)
        .append(", business_hours_enabled=").append(this.businessHoursEnabled)
        .append(", enable_ios_crash_detection=").append(this.enableIosCrashDetection)
        .append("}").toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  static final class MiscSdkConfigAdapter implements Adapter<MiscSdkConfig, MiscSdkConfigBuilder> {
    /**
     * Private constructor; the only instance created in this class is ADAPTER.
     */
    private MiscSdkConfigAdapter() {}

    @Override
    public MiscSdkConfig read(Protocol protocol) throws IOException {
      // A fresh builder means any field missing from the stream comes back at its builder default,
      // for example clientLogLevel Info and additionalDataTypesToGenerate null.
      return read(protocol, new MiscSdkConfigBuilder());
    }

    /**
     * Fills a builder supplied by the caller instead, so absent fields keep that builder's current
     * values. Each field header is matched on both its id and its Thrift type code, and a mismatch
     * on either causes the value to be skipped.
     */
    public MiscSdkConfig read(Protocol protocol, MiscSdkConfigBuilder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // Type code 0 is the Thrift STOP marker, which ends the struct.
        if (field.typeId == 0) {
          break;
        }
        // A field id that appears twice overwrites the earlier value. This includes field 3, whose
        // whole list is replaced rather than merged.
        switch (field.fieldId) {
          case 1:
          // stop_significant_location_updates_on_teardown
          if (field.typeId == 2) {
            // Type code 2 carries a bool, which is read here and boxed into the builder.
            boolean stopSignificantLocationUpdatesOnTeardown = protocol.readBool();
            builder.setStopSignificantLocationUpdatesOnTeardown(stopSignificantLocationUpdatesOnTeardown);
          } else {
            // Skipping the whole mismatched value keeps the reader aligned on the next field
            // header.
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 2:
          // client_log_level
          if (field.typeId == 8) {
            // Type code 8 is an i32 holding the SdkLogLevel number.
            int tmpClientLogLevel = protocol.readI32();
            // An i32 with no matching SdkLogLevel is dropped, so clientLogLevel stays at its default
            // (Info for a fresh builder).
            SdkLogLevel clientLogLevel = SdkLogLevel.findByValue(tmpClientLogLevel);
            if (clientLogLevel != null) {
              builder.setClientLogLevel(clientLogLevel);
            }
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 3:
          // additional_data_types_to_generate
          if (field.typeId == 15) {
            // Type code 15 is a list. Its header gives the element count, which presizes the
            // ArrayList and bounds the loop; a negative count makes the ArrayList constructor
            // throw IllegalArgumentException.
            final ArrayList<ZDRDataTypeStruct> tmpAdditionalDataTypesToGenerate;
            final ListMetadata tmpAdditionalDataTypesToGenerateMetadata = protocol.readListBegin();
            tmpAdditionalDataTypesToGenerate = new ArrayList<ZDRDataTypeStruct>(tmpAdditionalDataTypesToGenerateMetadata.size);
            for (int i = 0; i < tmpAdditionalDataTypesToGenerateMetadata.size; i++) {
              // Each element gets a new item builder, so no value carries over from the previous
              // element.
              ZDRDataTypeStruct.ZDRDataTypeStructBuilder tmpAdditionalDataTypesToGenerateItemBuilder = new ZDRDataTypeStruct.ZDRDataTypeStructBuilder();
              // Each element is a struct read inline here, with its own begin, STOP and end
              // framing, instead of through a separate adapter.
              protocol.readStructBegin();
              while (true) {
                FieldMetadata tmpAdditionalDataTypesToGenerateItemField = protocol.readFieldBegin();
                // This STOP ends the current element's struct, not the outer one.
                if (tmpAdditionalDataTypesToGenerateItemField.typeId == 0) {
                  break;
                }
                switch (tmpAdditionalDataTypesToGenerateItemField.fieldId) {
                  case 1:
                  // dataType
                  if (tmpAdditionalDataTypesToGenerateItemField.typeId == 8) {
                    int tmpdataType = protocol.readI32();
                    // An unknown DataType number leaves the item builder's own dataType value in
                    // place.
                    DataType dataType = DataType.findByValue(tmpdataType);
                    if (dataType != null) {
                      tmpAdditionalDataTypesToGenerateItemBuilder.setDataType(dataType);
                    }
                  } else {
                    ProtocolUtil.skip(protocol, tmpAdditionalDataTypesToGenerateItemField.typeId);
                  }
                  break;
                  default:
                  // Any other field id inside an element is skipped.
                  ProtocolUtil.skip(protocol, tmpAdditionalDataTypesToGenerateItemField.typeId);
                }
                protocol.readFieldEnd();
              }
              protocol.readStructEnd();
              // The item is built by calling the ZDRDataTypeStruct constructor directly on the
              // item builder.
              ZDRDataTypeStruct tmpAdditionalDataTypesToGenerateItem = new ZDRDataTypeStruct(tmpAdditionalDataTypesToGenerateItemBuilder);
              tmpAdditionalDataTypesToGenerate.add(tmpAdditionalDataTypesToGenerateItem);
            }
            protocol.readListEnd();
            // The finished ArrayList is stored as is, and the constructor later wraps it as
            // unmodifiable. A list with count 0 still yields a non-null empty list, whereas an
            // absent field 3 leaves the value null.
            builder.setAdditionalDataTypesToGenerate(tmpAdditionalDataTypesToGenerate);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 4:
          // collect_motion_data_on_ipad
          if (field.typeId == 2) {
            boolean collectMotionDataOnIpad = protocol.readBool();
            builder.setCollectMotionDataOnIpad(collectMotionDataOnIpad);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 5:
          // enable_wake_lock_on_android
          if (field.typeId == 2) {
            boolean enableWakeLockOnAndroid = protocol.readBool();
            builder.setEnableWakeLockOnAndroid(enableWakeLockOnAndroid);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 6:
          // compute_pgr_distance
          if (field.typeId == 2) {
            boolean computePgrDistance = protocol.readBool();
            builder.setComputePgrDistance(computePgrDistance);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 7:
          // enable_high_freq_gps_android
          if (field.typeId == 2) {
            boolean enableHighFreqGpsAndroid = protocol.readBool();
            builder.setEnableHighFreqGpsAndroid(enableHighFreqGpsAndroid);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 8:
          // compute_mount_fraction
          if (field.typeId == 2) {
            boolean computeMountFraction = protocol.readBool();
            builder.setComputeMountFraction(computeMountFraction);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 9:
          // device_based_sdk_config
          if (field.typeId == 12) {
            // Type code 12 is a nested struct. DeviceBasedSdkConfig's adapter consumes it through
            // its own STOP marker and struct end.
            DeviceBasedSdkConfig deviceBasedSdkConfig = DeviceBasedSdkConfig.ADAPTER.read(protocol);
            builder.setDeviceBasedSdkConfig(deviceBasedSdkConfig);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 10:
          // beacon_vehicle_tagging_enabled
          if (field.typeId == 2) {
            // Boolean.valueOf boxes the value the same way the implicit boxing does in the other
            // bool cases.
            final Boolean beaconVehicleTaggingEnabled = Boolean.valueOf(protocol.readBool());
            builder.setBeaconVehicleTaggingEnabled(beaconVehicleTaggingEnabled);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 11:
          // business_hours_enabled
          if (field.typeId == 2) {
            boolean businessHoursEnabled = protocol.readBool();
            builder.setBusinessHoursEnabled(businessHoursEnabled);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 12:
          // enable_ios_crash_detection
          if (field.typeId == 2) {
            boolean enableIosCrashDetection = protocol.readBool();
            builder.setEnableIosCrashDetection(enableIosCrashDetection);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          default:
          // Unknown field ids are skipped, so extra fields in the stream do not break parsing.
          ProtocolUtil.skip(protocol, field.typeId);
        }
        // Closes every field read by the switch, including the skipped ones.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Builds from whatever the builder holds after the last field.
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, MiscSdkConfig struct) throws IOException {
      protocol.writeStructBegin("MiscSdkConfig");
      // Null fields are omitted. Because reading starts from defaults, a null Boolean written here
      // comes back as its default; for example, a null stopSignificantLocationUpdatesOnTeardown
      // reads back as true.
      if (struct.stopSignificantLocationUpdatesOnTeardown != null) {
        protocol.writeFieldBegin("stop_significant_location_updates_on_teardown", 1, (byte) 2);
        BoolWriter.writeBool(struct.stopSignificantLocationUpdatesOnTeardown, protocol);
      }
      if (struct.clientLogLevel != null) {
        protocol.writeFieldBegin("client_log_level", 2, (byte) 8);
        // The enum is sent as its numeric value, which SdkLogLevel.findByValue maps back on read.
        protocol.writeI32(struct.clientLogLevel.value);
        protocol.writeFieldEnd();
      }
      if (struct.additionalDataTypesToGenerate != null) {
        protocol.writeFieldBegin("additional_data_types_to_generate", 3, (byte) 15);
        // List header: element type code 12 (struct) and the current size. The loop below must
        // write exactly that many elements.
        protocol.writeListBegin((byte) 12, struct.additionalDataTypesToGenerate.size());
        for (ZDRDataTypeStruct item : struct.additionalDataTypesToGenerate) {
          protocol.writeStructBegin("ZDRDataTypeStruct");
          // An item with a null dataType is written as an empty struct with only a STOP. Reading
          // it back yields an item holding the item builder's default dataType.
          if (item.dataType != null) {
            protocol.writeFieldBegin("dataType", 1, (byte) 8);
            protocol.writeI32(item.dataType.value);
            protocol.writeFieldEnd();
          }
          protocol.writeFieldStop();
          protocol.writeStructEnd();
        }
        // List end comes first, then field end, matching the order that read uses.
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.collectMotionDataOnIpad != null) {
        protocol.writeFieldBegin("collect_motion_data_on_ipad", 4, (byte) 2);
        BoolWriter.writeBool(struct.collectMotionDataOnIpad, protocol);
      }
      if (struct.enableWakeLockOnAndroid != null) {
        protocol.writeFieldBegin("enable_wake_lock_on_android", 5, (byte) 2);
        BoolWriter.writeBool(struct.enableWakeLockOnAndroid, protocol);
      }
      if (struct.computePgrDistance != null) {
        protocol.writeFieldBegin("compute_pgr_distance", 6, (byte) 2);
        BoolWriter.writeBool(struct.computePgrDistance, protocol);
      }
      if (struct.enableHighFreqGpsAndroid != null) {
        protocol.writeFieldBegin("enable_high_freq_gps_android", 7, (byte) 2);
        BoolWriter.writeBool(struct.enableHighFreqGpsAndroid, protocol);
      }
      if (struct.computeMountFraction != null) {
        protocol.writeFieldBegin("compute_mount_fraction", 8, (byte) 2);
        BoolWriter.writeBool(struct.computeMountFraction, protocol);
      }
      if (struct.deviceBasedSdkConfig != null) {
        protocol.writeFieldBegin("device_based_sdk_config", 9, (byte) 12);
        // The nested struct is written by its own adapter, which supplies its STOP marker and
        // struct end.
        DeviceBasedSdkConfig.ADAPTER.write(protocol, struct.deviceBasedSdkConfig);
        protocol.writeFieldEnd();
      }
      if (struct.beaconVehicleTaggingEnabled != null) {
        protocol.writeFieldBegin("beacon_vehicle_tagging_enabled", 10, (byte) 2);
        BoolWriter.writeBool(struct.beaconVehicleTaggingEnabled, protocol);
      }
      if (struct.businessHoursEnabled != null) {
        protocol.writeFieldBegin("business_hours_enabled", 11, (byte) 2);
        BoolWriter.writeBool(struct.businessHoursEnabled, protocol);
      }
      if (struct.enableIosCrashDetection != null) {
        protocol.writeFieldBegin("enable_ios_crash_detection", 12, (byte) 2);
        BoolWriter.writeBool(struct.enableIosCrashDetection, protocol);
      }
      // Final STOP marker, on which read's loop exits.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  public static final class MiscSdkConfigBuilder implements StructBuilder<MiscSdkConfig> {
    private Boolean stopSignificantLocationUpdatesOnTeardown;

    private SdkLogLevel clientLogLevel;

    private List<ZDRDataTypeStruct> additionalDataTypesToGenerate;

    private Boolean collectMotionDataOnIpad;

    private Boolean enableWakeLockOnAndroid;

    private Boolean computePgrDistance;

    private Boolean enableHighFreqGpsAndroid;

    private Boolean computeMountFraction;

    private DeviceBasedSdkConfig deviceBasedSdkConfig;

    private Boolean beaconVehicleTaggingEnabled;

    private Boolean businessHoursEnabled;

    private Boolean enableIosCrashDetection;

    /**
     * Defaults for a fresh builder: stopSignificantLocationUpdatesOnTeardown,
     * collectMotionDataOnIpad and beaconVehicleTaggingEnabled are true, clientLogLevel is Info,
     * and all other Booleans are false. additionalDataTypesToGenerate and deviceBasedSdkConfig are
     * left null.
     */
    public MiscSdkConfigBuilder() {
      this.stopSignificantLocationUpdatesOnTeardown = true;
      this.clientLogLevel = SdkLogLevel.Info;
      this.collectMotionDataOnIpad = true;
      this.enableWakeLockOnAndroid = false;
      this.computePgrDistance = false;
      this.enableHighFreqGpsAndroid = false;
      this.computeMountFraction = false;
      this.beaconVehicleTaggingEnabled = true;
      this.businessHoursEnabled = false;
      this.enableIosCrashDetection = false;
    }

    
    public MiscSdkConfigBuilder setStopSignificantLocationUpdatesOnTeardown(Boolean stopSignificantLocationUpdatesOnTeardown) {
      this.stopSignificantLocationUpdatesOnTeardown = stopSignificantLocationUpdatesOnTeardown;
      return this;
    }

    /**
     * Accepts null; a null level is then omitted on write.
     */
    public MiscSdkConfigBuilder setClientLogLevel(SdkLogLevel clientLogLevel) {
      this.clientLogLevel = clientLogLevel;
      return this;
    }

    /**
     * Keeps the reference, not a copy; build() wraps this same list.
     */
    public MiscSdkConfigBuilder setAdditionalDataTypesToGenerate(List<ZDRDataTypeStruct> additionalDataTypesToGenerate) {
      this.additionalDataTypesToGenerate = additionalDataTypesToGenerate;
      return this;
    }

    public MiscSdkConfigBuilder setCollectMotionDataOnIpad(Boolean collectMotionDataOnIpad) {
      this.collectMotionDataOnIpad = collectMotionDataOnIpad;
      return this;
    }

    public MiscSdkConfigBuilder setEnableWakeLockOnAndroid(Boolean enableWakeLockOnAndroid) {
      this.enableWakeLockOnAndroid = enableWakeLockOnAndroid;
      return this;
    }

    public MiscSdkConfigBuilder setComputePgrDistance(Boolean computePgrDistance) {
      this.computePgrDistance = computePgrDistance;
      return this;
    }

    public MiscSdkConfigBuilder setEnableHighFreqGpsAndroid(Boolean enableHighFreqGpsAndroid) {
      this.enableHighFreqGpsAndroid = enableHighFreqGpsAndroid;
      return this;
    }

    public MiscSdkConfigBuilder setComputeMountFraction(Boolean computeMountFraction) {
      this.computeMountFraction = computeMountFraction;
      return this;
    }

    /**
     * Stores the nested config as given; null leaves field 9 off the wire.
     */
    public MiscSdkConfigBuilder setDeviceBasedSdkConfig(DeviceBasedSdkConfig deviceBasedSdkConfig) {
      this.deviceBasedSdkConfig = deviceBasedSdkConfig;
      return this;
    }

    public MiscSdkConfigBuilder setBeaconVehicleTaggingEnabled(Boolean beaconVehicleTaggingEnabled) {
      this.beaconVehicleTaggingEnabled = beaconVehicleTaggingEnabled;
      return this;
    }

    public MiscSdkConfigBuilder setBusinessHoursEnabled(Boolean businessHoursEnabled) {
      this.businessHoursEnabled = businessHoursEnabled;
      return this;
    }

    public MiscSdkConfigBuilder setEnableIosCrashDetection(Boolean enableIosCrashDetection) {
      this.enableIosCrashDetection = enableIosCrashDetection;
      return this;
    }

    @Override
    public void reset() {
      // Restores the constructor defaults and also clears the list and the nested config, which
      // the constructor never sets. This stops a reused builder from carrying them into the next
      // build.
      this.stopSignificantLocationUpdatesOnTeardown = true;
      clientLogLevel = SdkLogLevel.Info;
      additionalDataTypesToGenerate = null;
      this.collectMotionDataOnIpad = true;
      this.enableWakeLockOnAndroid = false;
      this.computePgrDistance = false;
      this.enableHighFreqGpsAndroid = false;
      this.computeMountFraction = false;
      this.deviceBasedSdkConfig = null;
      this.beaconVehicleTaggingEnabled = true;
      this.businessHoursEnabled = false;
      this.enableIosCrashDetection = false;
    }

    @Override
    public MiscSdkConfig build() {
      // Each call makes a new instance from the current values, and the builder can still be used
      // afterwards. Instances built from the same builder share its list, if one is set.
      return new MiscSdkConfig(this);
    }
  }
}
