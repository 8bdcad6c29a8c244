/*
 * Holds the trip detection settings as a Thrift struct with final fields and converts it to and
 * from a Thrifty Protocol. Values are gathered in TripDetectionSdkConfigBuilder, either through
 * its setters or by the adapter while it reads a stream. The private constructor then copies them
 * into public final fields. The shared ADAPTER does all the wire work: read walks field headers
 * until STOP and dispatches on field id, and write emits only the non-null fields, each tagged
 * with its id and type. The nested DvpConfig, ActivityTransitionConfig and TripStartDetector
 * structs are coded inline by the adapter, while SdkLogConfig goes through its own adapter.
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

/**
 * Fields are final and cannot be reassigned after construction, and both list fields are wrapped
 * read-only, so an instance can be passed around once built.
 */
public final class TripDetectionSdkConfig implements Struct {
  /**
   * This constructor is reached only through build() or the adapter's read, so every instance
   * starts from a builder. Values are copied as they are, with no checks, so any field may be
   * null.
   */
  private TripDetectionSdkConfig(TripDetectionSdkConfigBuilder builder) {
    this.transitClassifierEnabled = builder.transitClassifierEnabled;
    this.cyclingClassifierEnabled = builder.cyclingClassifierEnabled;
    this.driverPassengerDetectionEnabled = builder.driverPassengerDetectionEnabled;
    this.inDetectionTimeoutSecsIos = builder.inDetectionTimeoutSecsIos;
    this.tripStartDetectionModeAndroid = builder.tripStartDetectionModeAndroid;
    this.tripStartDetectionModeIos = builder.tripStartDetectionModeIos;
    this.tripStartDetectionModeV2Ios = builder.tripStartDetectionModeV2Ios;
    this.dvpConfig = builder.dvpConfig;
    // Collections.unmodifiableList gives a read-only view over the builder's list, not a copy, so
    // the list given to setTripStartDetectionModeAndroidV2 should not be changed afterwards. A
    // null list stays null, and the field is then omitted on write.
    this.tripStartDetectionModeAndroidV2 = builder.tripStartDetectionModeAndroidV2 == null ? null : Collections.unmodifiableList(builder.tripStartDetectionModeAndroidV2);
    this.motorcycleFeatureEnabled = builder.motorcycleFeatureEnabled;
    this.bluetoothTripStartEnabled = builder.bluetoothTripStartEnabled;
    // The detector list is wrapped the same way: add and remove are blocked through this field,
    // and null stays null.
    this.tripStartDetectorsAndroid = builder.tripStartDetectorsAndroid == null ? null : Collections.unmodifiableList(builder.tripStartDetectorsAndroid);
    this.serverSidePublicTransportClassifierEnabled = builder.serverSidePublicTransportClassifierEnabled;
    this.beaconTripStartEnabled = builder.beaconTripStartEnabled;
    this.activityTransition = builder.activityTransition;
    this.tripInvalidationDuringIndetectionEnabled = builder.tripInvalidationDuringIndetectionEnabled;
    this.sdkLogConfig = builder.sdkLogConfig;
  }

  /**
   * The adapter class holds no fields, so one shared instance serves every read and write;
   * write(Protocol) below delegates to it.
   */
  public static final Adapter<TripDetectionSdkConfig, TripDetectionSdkConfigBuilder> ADAPTER = new TripDetectionSdkConfigAdapter();

  /**
   * This is wire field 1 (BOOL). A fresh builder starts it at FALSE, so a struct read from a
   * stream that lacks the field holds FALSE, not null.
   */
  public final Boolean transitClassifierEnabled;

  /**
   * Wire field 2 (BOOL), default FALSE.
   */
  public final Boolean cyclingClassifierEnabled;

  /**
   * Wire field 5 (BOOL), default FALSE. Its id is out of step with its place among the fields,
   * which has no effect because reads match by id.
   */
  public final Boolean driverPassengerDetectionEnabled;

  /**
   * Wire field 3 (I32). The builder gives it no default, so it stays null unless it is set or
   * present in the stream.
   */
  public final Integer inDetectionTimeoutSecsIos;

  /**
   * Wire field 4, sent as the enum's int value; the builder default is DetectionSetting.Default.
   */
  public final DetectionSetting tripStartDetectionModeAndroid;

  /**
   * Wire field 6, sent as the enum's int value; the default is TripStartDetectionModeIos.Default.
   */
  public final TripStartDetectionModeIos tripStartDetectionModeIos;

  /**
   * Wire field 8 uses the same enum type and default as field 6 but is stored and sent
   * independently.
   */
  public final TripStartDetectionModeIos tripStartDetectionModeV2Ios;

  /**
   * Wire field 7 is a nested struct with four optional members, which the adapter reads and writes
   * inline; it is null unless set.
   */
  public final DvpConfig dvpConfig;

  /**
   * Wire field 9 is a list of enum int values. Element order is kept and counts for equals and
   * hashCode.
   */
  public final List<DetectionSetting> tripStartDetectionModeAndroidV2;

  /**
   * Wire field 10 (BOOL), default FALSE.
   */
  public final Boolean motorcycleFeatureEnabled;

  /**
   * Wire field 11 (BOOL), default FALSE.
   */
  public final Boolean bluetoothTripStartEnabled;

  /**
   * Wire field 12 is a list of structs, each carrying only a detector id (member 1).
   */
  public final List<TripStartDetector> tripStartDetectorsAndroid;

  /**
   * Wire field 13 (BOOL), default FALSE.
   */
  public final Boolean serverSidePublicTransportClassifierEnabled;

  /**
   * Wire field 14 (BOOL). Unlike most flags its builder default is TRUE, so it reads as TRUE when
   * the stream omits it.
   */
  public final Boolean beaconTripStartEnabled;

  /**
   * Wire field 15 is a nested struct of one double and two ints, read and written inline.
   */
  public final ActivityTransitionConfig activityTransition;

  /**
   * Wire field 16 (BOOL), which also defaults to TRUE.
   */
  public final Boolean tripInvalidationDuringIndetectionEnabled;

  /** Log settings of the trip detection; its timezone goes to the population trip evaluator. */
  public final SdkLogConfig sdkLogConfig;

  @Override
  public void write(Protocol protocol) throws IOException {
    // Serializing goes through the shared adapter. The struct adds nothing of its own, so the wire
    // layout lives entirely in the adapter's write.
    ADAPTER.write(protocol, this);
  }

  @Override
  public boolean equals(Object o) {
    // A same-reference check skips the field-by-field comparison below.
    if (this == o) return true;
    if (o == null) return false;
    // The class is final, so instanceof admits only this exact class.
    if (!(o instanceof TripDetectionSdkConfig)) return false;
    TripDetectionSdkConfig that = (TripDetectionSdkConfig) o;
    // A field matches when both references are the same, which covers both being null, or when
    // this side is non-null and equals the other. A null field never equals a set one, so a struct
    // built with a null flag differs from one holding FALSE. Lists compare element by element in
    // order, so [A, B] and [B, A] are unequal.
    return (this.transitClassifierEnabled == that.transitClassifierEnabled || (this.transitClassifierEnabled != null && this.transitClassifierEnabled.equals(that.transitClassifierEnabled)))
         && (this.cyclingClassifierEnabled == that.cyclingClassifierEnabled || (this.cyclingClassifierEnabled != null && this.cyclingClassifierEnabled.equals(that.cyclingClassifierEnabled)))
         && (this.driverPassengerDetectionEnabled == that.driverPassengerDetectionEnabled || (this.driverPassengerDetectionEnabled != null && this.driverPassengerDetectionEnabled.equals(that.driverPassengerDetectionEnabled)))
         && (this.inDetectionTimeoutSecsIos == that.inDetectionTimeoutSecsIos || (this.inDetectionTimeoutSecsIos != null && this.inDetectionTimeoutSecsIos.equals(that.inDetectionTimeoutSecsIos)))
         && (this.tripStartDetectionModeAndroid == that.tripStartDetectionModeAndroid || (this.tripStartDetectionModeAndroid != null && this.tripStartDetectionModeAndroid.equals(that.tripStartDetectionModeAndroid)))
         && (this.tripStartDetectionModeIos == that.tripStartDetectionModeIos || (this.tripStartDetectionModeIos != null && this.tripStartDetectionModeIos.equals(that.tripStartDetectionModeIos)))
         && (this.tripStartDetectionModeV2Ios == that.tripStartDetectionModeV2Ios || (this.tripStartDetectionModeV2Ios != null && this.tripStartDetectionModeV2Ios.equals(that.tripStartDetectionModeV2Ios)))
         && (this.dvpConfig == that.dvpConfig || (this.dvpConfig != null && this.dvpConfig.equals(that.dvpConfig)))
         && (this.tripStartDetectionModeAndroidV2 == that.tripStartDetectionModeAndroidV2 || (this.tripStartDetectionModeAndroidV2 != null && this.tripStartDetectionModeAndroidV2.equals(that.tripStartDetectionModeAndroidV2)))
         && (this.motorcycleFeatureEnabled == that.motorcycleFeatureEnabled || (this.motorcycleFeatureEnabled != null && this.motorcycleFeatureEnabled.equals(that.motorcycleFeatureEnabled)))
         && (this.bluetoothTripStartEnabled == that.bluetoothTripStartEnabled || (this.bluetoothTripStartEnabled != null && this.bluetoothTripStartEnabled.equals(that.bluetoothTripStartEnabled)))
         && (this.tripStartDetectorsAndroid == that.tripStartDetectorsAndroid || (this.tripStartDetectorsAndroid != null && this.tripStartDetectorsAndroid.equals(that.tripStartDetectorsAndroid)))
         && (this.serverSidePublicTransportClassifierEnabled == that.serverSidePublicTransportClassifierEnabled || (this.serverSidePublicTransportClassifierEnabled != null && this.serverSidePublicTransportClassifierEnabled.equals(that.serverSidePublicTransportClassifierEnabled)))
         && (this.beaconTripStartEnabled == that.beaconTripStartEnabled || (this.beaconTripStartEnabled != null && this.beaconTripStartEnabled.equals(that.beaconTripStartEnabled)))
         && (this.activityTransition == that.activityTransition || (this.activityTransition != null && this.activityTransition.equals(that.activityTransition)))
         && (this.tripInvalidationDuringIndetectionEnabled == that.tripInvalidationDuringIndetectionEnabled || (this.tripInvalidationDuringIndetectionEnabled != null && this.tripInvalidationDuringIndetectionEnabled.equals(that.tripInvalidationDuringIndetectionEnabled)))
         && java.util.Objects.equals(this.sdkLogConfig, that.sdkLogConfig);
  }

  @Override
  public int hashCode() {
    // The hash starts from a fixed seed. For each field it XORs in that field's hash (0 for null)
    // and multiplies by a fixed constant, and int overflow simply wraps. Because every step
    // multiplies, field order affects the result, and the fields used must stay the same ones
    // equals compares, or equal structs could hash apart.
    int hashCode = 16777619;
    // Boolean hashes are 1231 for TRUE and 1237 for FALSE. Flipping this flag therefore changes
    // the value XORed in at this step and, through the later multiplications, the final result;
    // null adds 0, which differs from both.
    hashCode ^= (this.transitClassifierEnabled == null ? 0 : this.transitClassifierEnabled.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.cyclingClassifierEnabled == null ? 0 : this.cyclingClassifierEnabled.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.driverPassengerDetectionEnabled == null ? 0 : this.driverPassengerDetectionEnabled.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.inDetectionTimeoutSecsIos == null ? 0 : this.inDetectionTimeoutSecsIos.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.tripStartDetectionModeAndroid == null ? 0 : this.tripStartDetectionModeAndroid.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.tripStartDetectionModeIos == null ? 0 : this.tripStartDetectionModeIos.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.tripStartDetectionModeV2Ios == null ? 0 : this.tripStartDetectionModeV2Ios.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.dvpConfig == null ? 0 : this.dvpConfig.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.tripStartDetectionModeAndroidV2 == null ? 0 : this.tripStartDetectionModeAndroidV2.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.motorcycleFeatureEnabled == null ? 0 : this.motorcycleFeatureEnabled.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.bluetoothTripStartEnabled == null ? 0 : this.bluetoothTripStartEnabled.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.tripStartDetectorsAndroid == null ? 0 : this.tripStartDetectorsAndroid.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.serverSidePublicTransportClassifierEnabled == null ? 0 : this.serverSidePublicTransportClassifierEnabled.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.beaconTripStartEnabled == null ? 0 : this.beaconTripStartEnabled.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.activityTransition == null ? 0 : this.activityTransition.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.tripInvalidationDuringIndetectionEnabled == null ? 0 : this.tripInvalidationDuringIndetectionEnabled.hashCode());
    hashCode *= 0x811c9dc5;
    // Objects.hashCode also gives 0 for null, which matches the explicit null checks used for the
    // other fields.
    hashCode ^= java.util.Objects.hashCode(this.sdkLogConfig);
    hashCode *= 0x811c9dc5;
    // The last field is followed by the same multiplication applied after every other field.
    return hashCode;
  }

  @Override
  public String toString() {
    // The labels use the wire field names in snake_case rather than the Java names, and they
    // appear in declaration order, not by field id. List fields print through their own toString.
    return Strings.startBuilder("TripDetectionSdkConfig{transit_classifier_enabled=")
      .append(this.transitClassifierEnabled)
      .append(", ")
      .append("cycling_classifier_enabled=")
      .append(this.cyclingClassifierEnabled)
      .append(", ")
      .append("driver_passenger_detection_enabled=")
      .append(this.driverPassengerDetectionEnabled)
      .append(", ")
      .append("in_detection_timeout_secs_ios=")
      .append(this.inDetectionTimeoutSecsIos)
      .append(", ")
      .append("trip_start_detection_mode_android=")
      .append(this.tripStartDetectionModeAndroid)
      .append(", ")
      .append("trip_start_detection_mode_ios=")
      .append(this.tripStartDetectionModeIos)
      .append(", ")
      .append("trip_start_detection_mode_v2_ios=")
      .append(this.tripStartDetectionModeV2Ios)
      .append(", ")
      .append("dvp_config=")
      .append(this.dvpConfig)
      .append(", ")
      .append("trip_start_detection_mode_android_v2=")
      .append(this.tripStartDetectionModeAndroidV2)
      .append(", ")
      .append("motorcycle_feature_enabled=")
      .append(this.motorcycleFeatureEnabled)
      .append(", ")
      .append("bluetooth_trip_start_enabled=")
      .append(this.bluetoothTripStartEnabled)
      .append(", ")
      .append("trip_start_detectors_android=")
      .append(this.tripStartDetectorsAndroid)
      .append(", ")
      .append("server_side_public_transport_classifier_enabled=")
      .append(this.serverSidePublicTransportClassifierEnabled)
      .append(", ")
      .append("beacon_trip_start_enabled=")
      .append(this.beaconTripStartEnabled)
      .append(", ")
      .append("activity_transition=")
      .append(this.activityTransition)
      .append(", ")
      .append("trip_invalidation_during_indetection_enabled=")
      .append(this.tripInvalidationDuringIndetectionEnabled)
      .append(", sdk_log_config=")
      .append(this.sdkLogConfig)
      .append("}")
      .toString();
  }

  /**
   * Converts between TripDetectionSdkConfig and a Protocol without keeping state. The field ids
   * and types here must match those of any peer that reads or writes this struct, because a type
   * mismatch makes the reader skip the value.
   */
  static final class TripDetectionSdkConfigAdapter implements Adapter<TripDetectionSdkConfig, TripDetectionSdkConfigBuilder> {
    /**
     * The constructor is private so that ADAPTER is the only instance.
     */
    private TripDetectionSdkConfigAdapter() {}

    @Override
    public TripDetectionSdkConfig read(Protocol protocol) throws IOException {
      // Reading starts from a fresh builder, so absent fields take the builder defaults: FALSE or
      // TRUE for flags, Default for the enum modes, and null for the rest.
      return read(protocol, new TripDetectionSdkConfigBuilder());
    }

    /**
     * With a caller-supplied builder, any field the stream omits keeps whatever value the builder
     * already held. Call reset() first to get the same result as read(protocol).
     */
    @Override
    public TripDetectionSdkConfig read(Protocol protocol, TripDetectionSdkConfigBuilder builder) throws IOException {
      // readStructBegin must come before the first readFieldBegin and be paired with readStructEnd
      // after STOP, or the protocol's position falls out of step.
      protocol.readStructBegin();
      while (true) {
        // Fields may arrive in any order and any of them may be missing. Each header gives the id
        // used for dispatch and the type checked before reading.
        FieldMetadata field = protocol.readFieldBegin();
        // A STOP header ends the struct. It carries no field, so no readFieldEnd is issued for it.
        if (field.typeId == TType.STOP) {
          break;
        }
        // The cases need not follow numeric order (8 sits before 7); only the id matters.
        switch (field.fieldId) {
          case 1: {
            // The value is read only when the wire type matches the expected one. Otherwise it is
            // skipped whole, so the stream stays aligned for the next header.
            if (field.typeId == TType.BOOL) {
              builder.setTransitClassifierEnabled(protocol.readBool());
            } else {
              // ProtocolUtil.skip consumes a value of the given type, including nested structs and
              // containers, without storing it.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 2: {
            if (field.typeId == TType.BOOL) {
              builder.setCyclingClassifierEnabled(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 3: {
            if (field.typeId == TType.I32) {
              builder.setInDetectionTimeoutSecsIos(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 4: {
            if (field.typeId == TType.I32) {
              // Only a recognised enum value is stored. When findByValue yields null, the builder
              // keeps its prior value, which for a fresh builder is DetectionSetting.Default.
              DetectionSetting findByValue = DetectionSetting.findByValue(protocol.readI32());
              if (findByValue != null) {
                builder.setTripStartDetectionModeAndroid(findByValue);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 5: {
            if (field.typeId == TType.BOOL) {
              builder.setDriverPassengerDetectionEnabled(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 6: {
            if (field.typeId == TType.I32) {
              // Field 6 follows the same rule as field 4: an unrecognised int leaves the builder
              // at its prior value, TripStartDetectionModeIos.Default when fresh.
              TripStartDetectionModeIos findByValue = TripStartDetectionModeIos.findByValue(protocol.readI32());
              if (findByValue != null) {
                builder.setTripStartDetectionModeIos(findByValue);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 8: {
            if (field.typeId == TType.I32) {
              // Field 8 shares the enum of field 6 but lands in its own builder slot.
              TripStartDetectionModeIos findByValue = TripStartDetectionModeIos.findByValue(protocol.readI32());
              if (findByValue != null) {
                builder.setTripStartDetectionModeV2Ios(findByValue);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          // The nested DvpConfig is decoded here with the same header loop as the outer struct,
          // not through a separate adapter. Its member ids and types are therefore fixed in two
          // places, this case and the DvpConfig block in write, and the two must agree.
          case 7: {
            if (field.typeId == TType.STRUCT) {
              // Each occurrence gets a new inner builder, so if field 7 appears twice the later
              // struct replaces the earlier one whole.
              DvpConfig.DvpConfigBuilder dvpConfigBuilder = new DvpConfig.DvpConfigBuilder();
              protocol.readStructBegin();
              while (true) {
                FieldMetadata dvpConfigField = protocol.readFieldBegin();
                if (dvpConfigField.typeId == TType.STOP) {
                  break;
                }
                switch (dvpConfigField.fieldId) {
                  case 1: {
                    if (dvpConfigField.typeId == TType.BOOL) {
                      dvpConfigBuilder.setEnableFeatureGeneration(Boolean.valueOf(protocol.readBool()));
                    } else {
                      ProtocolUtil.skip(protocol, dvpConfigField.typeId);
                    }
                    break;
                  }

                  case 2: {
                    if (dvpConfigField.typeId == TType.BOOL) {
                      dvpConfigBuilder.setIsProd(protocol.readBool());
                    } else {
                      ProtocolUtil.skip(protocol, dvpConfigField.typeId);
                    }
                    break;
                  }

                  case 3: {
                    if (dvpConfigField.typeId == TType.I32) {
                      // An unknown enable mode leaves enableMode unset in the inner builder, while
                      // the other members still apply.
                      DvpEnableMode findByValue = DvpEnableMode.findByValue(protocol.readI32());
                      if (findByValue != null) {
                        dvpConfigBuilder.setEnableMode(findByValue);
                      }
                    } else {
                      ProtocolUtil.skip(protocol, dvpConfigField.typeId);
                    }
                    break;
                  }

                  case 4: {
                    if (dvpConfigField.typeId == TType.STRING) {
                      dvpConfigBuilder.setDetectorConfig(protocol.readString());
                    } else {
                      ProtocolUtil.skip(protocol, dvpConfigField.typeId);
                    }
                    break;
                  }

                  // Unknown inner ids are skipped, so writers can add DvpConfig members without
                  // breaking this reader.
                  default: {
                    ProtocolUtil.skip(protocol, dvpConfigField.typeId);
                    break;
                  }
                }
                // readFieldEnd follows every inner field, skipped ones included, just as in the
                // outer loop.
                protocol.readFieldEnd();
              }
              protocol.readStructEnd();
              // The DvpConfig constructor is called directly with the filled builder. An empty
              // nested struct still yields a non-null DvpConfig.
              builder.setDvpConfig(new DvpConfig(dvpConfigBuilder));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 9: {
            if (field.typeId == TType.LIST) {
              // readListBegin gives the element count, and exactly that many i32 reads must follow
              // before readListEnd.
              final ListMetadata detectionSettingListMetadata = protocol.readListBegin();
              // The ArrayList is sized from the wire count, but the result can be shorter: a wire
              // list of 3 values with one unknown yields a 2-element list.
              final List<DetectionSetting> detectionSettings = new ArrayList<DetectionSetting>(detectionSettingListMetadata.size);
              for (int i = 0; i < detectionSettingListMetadata.size; i++) {
                // As with the single-value enum fields, an unknown wire value is dropped here, so
                // the list read from the wire holds no nulls.
                DetectionSetting detectionSetting = DetectionSetting.findByValue(protocol.readI32());
                if (detectionSetting != null) {
                  detectionSettings.add(detectionSetting);
                }
              }
              protocol.readListEnd();
              // The new list is handed to the builder, and the built struct later wraps that same
              // list read-only.
              builder.setTripStartDetectionModeAndroidV2(detectionSettings);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 10: {
            if (field.typeId == TType.BOOL) {
              builder.setMotorcycleFeatureEnabled(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 11: {
            if (field.typeId == TType.BOOL) {
              builder.setBluetoothTripStartEnabled(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 12: {
            if (field.typeId == TType.LIST) {
              final ListMetadata tripStartDetectorListMetadata = protocol.readListBegin();
              // Every decoded element is kept, so the list length equals the declared count, in
              // wire order and with duplicates kept.
              final List<TripStartDetector> tripStartDetectors = new ArrayList<TripStartDetector>(tripStartDetectorListMetadata.size);
              for (int i = 0; i < tripStartDetectorListMetadata.size; i++) {
                // Each element gets its own builder, so a detector id never carries over from one
                // element to the next.
                TripStartDetector.TripStartDetectorBuilder tripStartDetectorBuilder = new TripStartDetector.TripStartDetectorBuilder();
                protocol.readStructBegin();
                while (true) {
                  FieldMetadata tripStartDetectorField = protocol.readFieldBegin();
                  if (tripStartDetectorField.typeId == TType.STOP) {
                    break;
                  }
                  switch (tripStartDetectorField.fieldId) {
                    // Member 1 is the only one recognised. A detector whose stream omits it is
                    // still added, with its id left at its builder's starting value.
                    case 1: {
                      if (tripStartDetectorField.typeId == TType.STRING) {
                        tripStartDetectorBuilder.setDetectorId(protocol.readString());
                      } else {
                        ProtocolUtil.skip(protocol, tripStartDetectorField.typeId);
                      }
                      break;
                    }

                    // Other member ids are skipped, which keeps the reader aligned for the next
                    // element.
                    default: {
                      ProtocolUtil.skip(protocol, tripStartDetectorField.typeId);
                      break;
                    }
                  }
                  protocol.readFieldEnd();
                }
                protocol.readStructEnd();
                // As with DvpConfig, the constructor is called directly with the filled builder.
                TripStartDetector tripStartDetector = new TripStartDetector(tripStartDetectorBuilder);
                tripStartDetectors.add(tripStartDetector);
              }
              protocol.readListEnd();
              builder.setTripStartDetectorsAndroid(tripStartDetectors);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 13: {
            if (field.typeId == TType.BOOL) {
              builder.setServerSidePublicTransportClassifierEnabled(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 14: {
            if (field.typeId == TType.BOOL) {
              builder.setBeaconTripStartEnabled(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          // This struct is decoded inline like field 7. Member 2 must arrive as DOUBLE and members
          // 1 and 3 as I32; otherwise they are skipped.
          case 15: {
            if (field.typeId == TType.STRUCT) {
              ActivityTransitionConfig.ActivityTransitionBuilder activityTransitionBuilder = new ActivityTransitionConfig.ActivityTransitionBuilder();
              protocol.readStructBegin();
              while (true) {
                FieldMetadata activityTransitionField = protocol.readFieldBegin();
                if (activityTransitionField.typeId == TType.STOP) {
                  break;
                }
                switch (activityTransitionField.fieldId) {
                  case 1: {
                    if (activityTransitionField.typeId == TType.I32) {
                      activityTransitionBuilder.setEnabledSinceOsApi(Integer.valueOf(protocol.readI32()));
                    } else {
                      ProtocolUtil.skip(protocol, activityTransitionField.typeId);
                    }
                    break;
                  }

                  case 2: {
                    if (activityTransitionField.typeId == TType.DOUBLE) {
                      activityTransitionBuilder.setInDriveSpeedThresholdMps(Double.valueOf(protocol.readDouble()));
                    } else {
                      ProtocolUtil.skip(protocol, activityTransitionField.typeId);
                    }
                    break;
                  }

                  case 3: {
                    if (activityTransitionField.typeId == TType.I32) {
                      activityTransitionBuilder.setInDriveSpeedThresholdCount(protocol.readI32());
                    } else {
                      ProtocolUtil.skip(protocol, activityTransitionField.typeId);
                    }
                    break;
                  }

                  default: {
                    ProtocolUtil.skip(protocol, activityTransitionField.typeId);
                    break;
                  }
                }
                protocol.readFieldEnd();
              }
              protocol.readStructEnd();
              // Unlike the other two inline structs, this one is finished through its builder's
              // build() method.
              builder.setActivityTransition(activityTransitionBuilder.build());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 16: {
            if (field.typeId == TType.BOOL) {
              builder.setTripInvalidationDuringIndetectionEnabled(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          case 17: {
            if (field.typeId == TType.STRUCT) {
              // SdkLogConfig's adapter consumes its own struct begin, fields, STOP and struct end,
              // so only the outer readFieldEnd remains here.
              builder.setSdkLogConfig(SdkLogConfig.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }

          // Unknown top-level ids, such as fields added to the schema later, are skipped rather
          // than rejected.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        // readFieldEnd is called after each field, whether matched or skipped, to pair with
        // readFieldBegin.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // The private constructor is used here instead of builder.build(). The result is the same,
      // since build() makes the same call.
      return new TripDetectionSdkConfig(builder);
    }

    /**
     * Only non-null fields are written, and the struct ends with a STOP marker. Reading the output
     * back with read(protocol) turns every omitted field into its builder default. For example, a
     * struct whose beaconTripStartEnabled was null reads back as TRUE, and the two structs are not
     * equal.
     */
    @Override
    public void write(Protocol protocol, TripDetectionSdkConfig struct) throws IOException {
      // The name passed here, and to the nested writeStructBegin calls, is the schema's struct
      // name.
      protocol.writeStructBegin("TripDetectionSdkConfig");
      if (struct.transitClassifierEnabled != null) {
        protocol.writeFieldBegin("transit_classifier_enabled", 1, TType.BOOL);
        // No writeFieldEnd follows BoolWriter.writeBool, unlike the int, string and struct fields,
        // so this writer relies on that helper for whatever must follow a boolean field header.
        BoolWriter.writeBool(struct.transitClassifierEnabled, protocol);
      }
      if (struct.cyclingClassifierEnabled != null) {
        protocol.writeFieldBegin("cycling_classifier_enabled", 2, TType.BOOL);
        BoolWriter.writeBool(struct.cyclingClassifierEnabled, protocol);
      }
      // Field 5 is written before field 3, so the output order does not follow the ids. Because
      // read dispatches by id, the order does not change what is read back.
      if (struct.driverPassengerDetectionEnabled != null) {
        protocol.writeFieldBegin("driver_passenger_detection_enabled", 5, TType.BOOL);
        BoolWriter.writeBool(struct.driverPassengerDetectionEnabled, protocol);
      }
      if (struct.inDetectionTimeoutSecsIos != null) {
        protocol.writeFieldBegin("in_detection_timeout_secs_ios", 3, TType.I32);
        protocol.writeI32(struct.inDetectionTimeoutSecsIos);
        protocol.writeFieldEnd();
      }
      if (struct.tripStartDetectionModeAndroid != null) {
        protocol.writeFieldBegin("trip_start_detection_mode_android", 4, TType.I32);
        // An enum goes out as its int value, the same number findByValue maps back on read.
        protocol.writeI32(struct.tripStartDetectionModeAndroid.value);
        protocol.writeFieldEnd();
      }
      if (struct.tripStartDetectionModeIos != null) {
        protocol.writeFieldBegin("trip_start_detection_mode_ios", 6, TType.I32);
        protocol.writeI32(struct.tripStartDetectionModeIos.value);
        protocol.writeFieldEnd();
      }
      if (struct.tripStartDetectionModeV2Ios != null) {
        protocol.writeFieldBegin("trip_start_detection_mode_v2_ios", 8, TType.I32);
        protocol.writeI32(struct.tripStartDetectionModeV2Ios.value);
        protocol.writeFieldEnd();
      }
      // The nested struct is framed by writeFieldBegin, writeStructBegin, its members,
      // writeFieldStop, writeStructEnd and then writeFieldEnd. This framing must mirror case 7 on
      // the read side.
      if (struct.dvpConfig != null) {
        protocol.writeFieldBegin("dvp_config", 7, TType.STRUCT);
        DvpConfig dvpConfig = struct.dvpConfig;
        protocol.writeStructBegin("DvpConfig");
        if (dvpConfig.enableFeatureGeneration != null) {
          protocol.writeFieldBegin("enable_feature_generation", 1, TType.BOOL);
          BoolWriter.writeBool(dvpConfig.enableFeatureGeneration, protocol);
        }
        if (dvpConfig.isProd != null) {
          protocol.writeFieldBegin("is_prod", 2, TType.BOOL);
          BoolWriter.writeBool(dvpConfig.isProd, protocol);
        }
        if (dvpConfig.enableMode != null) {
          protocol.writeFieldBegin("enable_mode", 3, TType.I32);
          protocol.writeI32(dvpConfig.enableMode.value);
          protocol.writeFieldEnd();
        }
        if (dvpConfig.detectorConfig != null) {
          protocol.writeFieldBegin("detector_config", 4, TType.STRING);
          protocol.writeString(dvpConfig.detectorConfig);
          protocol.writeFieldEnd();
        }
        // The inner STOP is needed even when all four members are null. Without it, the reader's
        // inner loop would read on into the outer struct's next field.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
        protocol.writeFieldEnd();
      }
      if (struct.tripStartDetectionModeAndroidV2 != null) {
        protocol.writeFieldBegin("trip_start_detection_mode_android_v2", 9, TType.LIST);
        // The count written here must equal the number of writeI32 calls that follow, so it is
        // taken from the same list that is iterated.
        protocol.writeListBegin(TType.I32, struct.tripStartDetectionModeAndroidV2.size());
        for (DetectionSetting setting : struct.tripStartDetectionModeAndroidV2) {
          // This dereferences every element, so a null entry makes the write fail with a
          // NullPointerException.
          protocol.writeI32(setting.value);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.motorcycleFeatureEnabled != null) {
        protocol.writeFieldBegin("motorcycle_feature_enabled", 10, TType.BOOL);
        BoolWriter.writeBool(struct.motorcycleFeatureEnabled, protocol);
      }
      if (struct.bluetoothTripStartEnabled != null) {
        protocol.writeFieldBegin("bluetooth_trip_start_enabled", 11, TType.BOOL);
        BoolWriter.writeBool(struct.bluetoothTripStartEnabled, protocol);
      }
      if (struct.tripStartDetectorsAndroid != null) {
        protocol.writeFieldBegin("trip_start_detectors_android", 12, TType.LIST);
        // The list is declared with STRUCT elements, and each one is written inline with its own
        // begin, an optional detector id, a STOP marker and an end.
        protocol.writeListBegin(TType.STRUCT, struct.tripStartDetectorsAndroid.size());
        for (TripStartDetector detector : struct.tripStartDetectorsAndroid) {
          protocol.writeStructBegin("TripStartDetector");
          // A detector with a null id is still written, as an empty struct holding only STOP, so
          // the element count stays correct.
          if (detector.detectorId != null) {
            protocol.writeFieldBegin("detector_id", 1, TType.STRING);
            protocol.writeString(detector.detectorId);
            protocol.writeFieldEnd();
          }
          protocol.writeFieldStop();
          protocol.writeStructEnd();
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.serverSidePublicTransportClassifierEnabled != null) {
        protocol.writeFieldBegin("server_side_public_transport_classifier_enabled", 13, TType.BOOL);
        BoolWriter.writeBool(struct.serverSidePublicTransportClassifierEnabled, protocol);
      }
      if (struct.beaconTripStartEnabled != null) {
        protocol.writeFieldBegin("beacon_trip_start_enabled", 14, TType.BOOL);
        BoolWriter.writeBool(struct.beaconTripStartEnabled, protocol);
      }
      if (struct.activityTransition != null) {
        protocol.writeFieldBegin("activity_transition", 15, TType.STRUCT);
        ActivityTransitionConfig activityTransition = struct.activityTransition;
        // The struct name here follows the schema, not the Java class name
        // ActivityTransitionConfig.
        protocol.writeStructBegin("ActivityTransition");
        if (activityTransition.enabledSinceOsApi != null) {
          protocol.writeFieldBegin("enabled_since_os_api", 1, TType.I32);
          protocol.writeI32(activityTransition.enabledSinceOsApi);
          protocol.writeFieldEnd();
        }
        if (activityTransition.inDriveSpeedThresholdMps != null) {
          protocol.writeFieldBegin("in_drive_speed_threshold_mps", 2, TType.DOUBLE);
          protocol.writeDouble(activityTransition.inDriveSpeedThresholdMps);
          protocol.writeFieldEnd();
        }
        if (activityTransition.inDriveSpeedThresholdCount != null) {
          protocol.writeFieldBegin("in_drive_speed_threshold_count", 3, TType.I32);
          protocol.writeI32(activityTransition.inDriveSpeedThresholdCount);
          protocol.writeFieldEnd();
        }
        // The inner STOP closes ActivityTransition before the outer field ends.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
        protocol.writeFieldEnd();
      }
      if (struct.tripInvalidationDuringIndetectionEnabled != null) {
        protocol.writeFieldBegin("trip_invalidation_during_indetection_enabled", 16, TType.BOOL);
        BoolWriter.writeBool(struct.tripInvalidationDuringIndetectionEnabled, protocol);
      }
      if (struct.sdkLogConfig != null) {
        protocol.writeFieldBegin("sdk_log_config", 17, TType.STRUCT);
        // The nested struct is written by SdkLogConfig's adapter, which writes its own struct
        // frame, while this method surrounds it with the outer field begin and end.
        SdkLogConfig.ADAPTER.write(protocol, struct.sdkLogConfig);
        protocol.writeFieldEnd();
      }
      // The outer STOP and struct end close the whole struct; the reader's loop stops at this
      // marker.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Collects the struct's values and is used both by callers and by the adapter's read. Setters
   * store values as given, without copying or checks.
   */
  public static final class TripDetectionSdkConfigBuilder implements StructBuilder<TripDetectionSdkConfig> {
    /**
     * The builder's fields mirror the struct's fields one for one, and the constructor fills in
     * the defaults.
     */
    private Boolean transitClassifierEnabled;

    private Boolean cyclingClassifierEnabled;

    private Boolean driverPassengerDetectionEnabled;

    /**
     * This field has no default and stays null unless set.
     */
    private Integer inDetectionTimeoutSecsIos;

    private DetectionSetting tripStartDetectionModeAndroid;

    private TripStartDetectionModeIos tripStartDetectionModeIos;

    private TripStartDetectionModeIos tripStartDetectionModeV2Ios;

    private DvpConfig dvpConfig;

    private List<DetectionSetting> tripStartDetectionModeAndroidV2;

    private Boolean motorcycleFeatureEnabled;

    private Boolean bluetoothTripStartEnabled;

    private List<TripStartDetector> tripStartDetectorsAndroid;

    private Boolean serverSidePublicTransportClassifierEnabled;

    private Boolean beaconTripStartEnabled;

    private ActivityTransitionConfig activityTransition;

    private Boolean tripInvalidationDuringIndetectionEnabled;

    private SdkLogConfig sdkLogConfig;

    /**
     * The constructor sets defaults for the flags and the enum modes. The remaining six fields
     * start null by Java default, and reset() below restores this same state.
     */
    public TripDetectionSdkConfigBuilder() {
      transitClassifierEnabled = Boolean.FALSE;
      cyclingClassifierEnabled = Boolean.FALSE;
      driverPassengerDetectionEnabled = Boolean.FALSE;
      tripStartDetectionModeAndroid = DetectionSetting.Default;
      tripStartDetectionModeIos = TripStartDetectionModeIos.Default;
      tripStartDetectionModeV2Ios = TripStartDetectionModeIos.Default;
      motorcycleFeatureEnabled = Boolean.FALSE;
      bluetoothTripStartEnabled = Boolean.FALSE;
      serverSidePublicTransportClassifierEnabled = Boolean.FALSE;
      // Beacon trip start and trip invalidation during indetection are the two flags that default
      // to TRUE; all other flags start FALSE.
      beaconTripStartEnabled = Boolean.TRUE;
      tripInvalidationDuringIndetectionEnabled = Boolean.TRUE;
    }

    @Override
    public void reset() {
      // reset() must set the same values as the constructor, including explicit nulls for the
      // fields the constructor leaves untouched, so that a reused builder behaves like a fresh
      // one. Keep the two in step when adding a field.
      transitClassifierEnabled = Boolean.FALSE;
      cyclingClassifierEnabled = Boolean.FALSE;
      driverPassengerDetectionEnabled = Boolean.FALSE;
      inDetectionTimeoutSecsIos = null;
      tripStartDetectionModeAndroid = DetectionSetting.Default;
      tripStartDetectionModeIos = TripStartDetectionModeIos.Default;
      tripStartDetectionModeV2Ios = TripStartDetectionModeIos.Default;
      dvpConfig = null;
      tripStartDetectionModeAndroidV2 = null;
      motorcycleFeatureEnabled = Boolean.FALSE;
      bluetoothTripStartEnabled = Boolean.FALSE;
      tripStartDetectorsAndroid = null;
      serverSidePublicTransportClassifierEnabled = Boolean.FALSE;
      beaconTripStartEnabled = Boolean.TRUE;
      activityTransition = null;
      tripInvalidationDuringIndetectionEnabled = Boolean.TRUE;
      sdkLogConfig = null;
    }

    /**
     * Setters return this for chaining and accept null, which later means the field is left out on
     * write.
     */
    public final TripDetectionSdkConfigBuilder setTransitClassifierEnabled(Boolean transitClassifierEnabled) {
      this.transitClassifierEnabled = transitClassifierEnabled;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setCyclingClassifierEnabled(Boolean cyclingClassifierEnabled) {
      this.cyclingClassifierEnabled = cyclingClassifierEnabled;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setDriverPassengerDetectionEnabled(Boolean driverPassengerDetectionEnabled) {
      this.driverPassengerDetectionEnabled = driverPassengerDetectionEnabled;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setInDetectionTimeoutSecsIos(Integer inDetectionTimeoutSecsIos) {
      this.inDetectionTimeoutSecsIos = inDetectionTimeoutSecsIos;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setTripStartDetectionModeAndroid(DetectionSetting tripStartDetectionModeAndroid) {
      this.tripStartDetectionModeAndroid = tripStartDetectionModeAndroid;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setTripStartDetectionModeIos(TripStartDetectionModeIos tripStartDetectionModeIos) {
      this.tripStartDetectionModeIos = tripStartDetectionModeIos;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setTripStartDetectionModeV2Ios(TripStartDetectionModeIos tripStartDetectionModeV2Ios) {
      this.tripStartDetectionModeV2Ios = tripStartDetectionModeV2Ios;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setDvpConfig(DvpConfig dvpConfig) {
      this.dvpConfig = dvpConfig;
      return this;
    }

    /**
     * This setter stores the caller's list itself. The built struct wraps that same list, so
     * changes the caller makes to it after build() remain visible through the struct.
     */
    public final TripDetectionSdkConfigBuilder setTripStartDetectionModeAndroidV2(List<DetectionSetting> tripStartDetectionModeAndroidV2) {
      this.tripStartDetectionModeAndroidV2 = tripStartDetectionModeAndroidV2;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setMotorcycleFeatureEnabled(Boolean motorcycleFeatureEnabled) {
      this.motorcycleFeatureEnabled = motorcycleFeatureEnabled;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setBluetoothTripStartEnabled(Boolean bluetoothTripStartEnabled) {
      this.bluetoothTripStartEnabled = bluetoothTripStartEnabled;
      return this;
    }

    /**
     * The detector list is shared in the same way: the reference is kept, not copied.
     */
    public final TripDetectionSdkConfigBuilder setTripStartDetectorsAndroid(List<TripStartDetector> tripStartDetectorsAndroid) {
      this.tripStartDetectorsAndroid = tripStartDetectorsAndroid;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setServerSidePublicTransportClassifierEnabled(Boolean serverSidePublicTransportClassifierEnabled) {
      this.serverSidePublicTransportClassifierEnabled = serverSidePublicTransportClassifierEnabled;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setBeaconTripStartEnabled(Boolean beaconTripStartEnabled) {
      this.beaconTripStartEnabled = beaconTripStartEnabled;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setActivityTransition(ActivityTransitionConfig activityTransition) {
      this.activityTransition = activityTransition;
      return this;
    }

    public final TripDetectionSdkConfigBuilder setTripInvalidationDuringIndetectionEnabled(Boolean tripInvalidationDuringIndetectionEnabled) {
      this.tripInvalidationDuringIndetectionEnabled = tripInvalidationDuringIndetectionEnabled;
      return this;
    }

    /**
     * SdkLogConfig has no default, so passing null leaves field 17 out on write.
     */
    public final TripDetectionSdkConfigBuilder setSdkLogConfig(SdkLogConfig sdkLogConfig) {
      this.sdkLogConfig = sdkLogConfig;
      return this;
    }

    @Override
    public TripDetectionSdkConfig build() {
      // Each call builds a new struct from the current values. The builder can keep changing and
      // be built again, but any list set on it is shared by every struct built from it.
      return new TripDetectionSdkConfig(this);
    }
  }
}
