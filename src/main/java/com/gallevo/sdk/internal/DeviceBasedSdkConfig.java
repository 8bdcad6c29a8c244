/*
 * Holds device-side SDK settings as an immutable Thrift struct and converts it to and from a
 * Thrift Protocol. Values are gathered in DeviceBasedSdkConfigBuilder, either through its setters
 * or through the adapter's read loop, and build() freezes them into a DeviceBasedSdkConfig whose
 * detector list is a read-only view. The shared ADAPTER works in both directions: read walks field
 * headers until STOP and feeds the builder, while write emits only non-null fields and then a
 * field stop. Fields missing from the input fall back to builder defaults on read, so the three
 * alarm and wake-lock flags come back as false and the other fields as null.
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
 * Every field is a nullable boxed value, and null means the field was not set and is left out when
 * written.
 */
public final class DeviceBasedSdkConfig implements Struct {
	/**
	 * A single stateless adapter instance, used by write() and by callers that decode configs.
	 */
	public static final Adapter<DeviceBasedSdkConfig, DeviceBasedSdkConfigBuilder> ADAPTER =  new DeviceBasedSdkConfigAdapter();

	// Defaults
						private static final Boolean DEFAULT_INCREASE_ALARM_FREQUENCY_ANDROID = Boolean.valueOf(false);
				/**
				 * The builder's constructor and reset() apply these defaults, so the three flag
				 * fields are the only ones that start non-null.
				 */
				private static final Boolean DEFAULT_USE_WAKE_LOCK_ANDROID = Boolean.valueOf(false);
				private static final Boolean DEFAULT_USE_EXACT_ALARMS_ANDROID = Boolean.valueOf(false);

	/**
	 * Whether to increase the alarm frequency on Android.
	 */
	public final Boolean increaseAlarmFrequencyAndroid;

	/**
	 * Whether to use a wake lock on Android.
	 */
	public final Boolean useWakeLockAndroid;

	/**
	 * Whether to use exact alarms on Android.
	 */
	public final Boolean useExactAlarmsAndroid;

	/**
	 * Trip start detectors to apply on the device.
	 */
	public final List<TripStartDetector> tripStartDetectors;

	/**
	 * Lowest Android API level on which activity updates are started; null means never.
	 */
	public final Integer minApiLevel;

	/**
	 * Whether drive recording is kept alive (Huawei only).
	 */
	public final Boolean recordingEnabled;

	/**
	 * Whether developer mode is on (Huawei only).
	 */
	public final Boolean developerModeEnabled;


	/**
	 * Only build() reaches this constructor. The detector list is wrapped with
	 * Collections.unmodifiableList so callers cannot add or remove entries through this object,
	 * and a null list stays null.
	 */
	private DeviceBasedSdkConfig(DeviceBasedSdkConfigBuilder builder) {
		this.increaseAlarmFrequencyAndroid = builder.increaseAlarmFrequencyAndroid;
		this.useWakeLockAndroid = builder.useWakeLockAndroid;
		this.useExactAlarmsAndroid = builder.useExactAlarmsAndroid;
		this.tripStartDetectors = builder.tripStartDetectors == null ? null : Collections.unmodifiableList(builder.tripStartDetectors);
		this.minApiLevel = builder.minApiLevel;
		this.recordingEnabled = builder.recordingEnabled;
		this.developerModeEnabled = builder.developerModeEnabled;
	}


  @Override
  public boolean equals(Object obj) {
	if (this == obj) return true;
    if (obj == null) return false;
    if (!(obj instanceof DeviceBasedSdkConfig)) return false;
    DeviceBasedSdkConfig that = (DeviceBasedSdkConfig) obj;
	// Each field is compared null-safely: two nulls match, a null never matches a non-null value,
	// and the detector lists match only when List.equals finds equal elements in the same order.
	return (this.increaseAlarmFrequencyAndroid == that.increaseAlarmFrequencyAndroid || (this.increaseAlarmFrequencyAndroid != null && this.increaseAlarmFrequencyAndroid.equals(that.increaseAlarmFrequencyAndroid)))
	 && (this.useWakeLockAndroid == that.useWakeLockAndroid || (this.useWakeLockAndroid != null && this.useWakeLockAndroid.equals(that.useWakeLockAndroid)))
	 && (this.useExactAlarmsAndroid == that.useExactAlarmsAndroid || (this.useExactAlarmsAndroid != null && this.useExactAlarmsAndroid.equals(that.useExactAlarmsAndroid)))
	 && (this.tripStartDetectors == that.tripStartDetectors || (this.tripStartDetectors != null && this.tripStartDetectors.equals(that.tripStartDetectors)))
	 && java.util.Objects.equals(this.minApiLevel, that.minApiLevel)
	 && java.util.Objects.equals(this.recordingEnabled, that.recordingEnabled)
	 && java.util.Objects.equals(this.developerModeEnabled, that.developerModeEnabled);
  }

						  @Override
  public int hashCode() {
    // Starts from a fixed seed and, for each field in declaration order, XORs in its hash (0 for
    // null) and then multiplies by a fixed constant. Int overflow wraps, so the result depends on
    // both the values and the field order, and configs that are equal under equals() hash the
    // same.
    int hashCode = 0x01000193;
	hashCode = hashCode ^ (increaseAlarmFrequencyAndroid == null ? 0 : increaseAlarmFrequencyAndroid.hashCode());
	hashCode *= 0x811c9dc5;
	hashCode = hashCode ^ (useWakeLockAndroid == null ? 0 : useWakeLockAndroid.hashCode());
	hashCode *= 0x811c9dc5;
	hashCode = hashCode ^ (useExactAlarmsAndroid == null ? 0 : useExactAlarmsAndroid.hashCode());
	hashCode *= 0x811c9dc5;
	hashCode = hashCode ^ (tripStartDetectors == null ? 0 : tripStartDetectors.hashCode());
	hashCode *= 0x811c9dc5;
	hashCode = hashCode ^ (minApiLevel == null ? 0 : minApiLevel.hashCode());
	hashCode *= 0x811c9dc5;
	hashCode = hashCode ^ (recordingEnabled == null ? 0 : recordingEnabled.hashCode());
	hashCode *= 0x811c9dc5;
	hashCode = hashCode ^ (developerModeEnabled == null ? 0 : developerModeEnabled.hashCode());
	hashCode *= 0x811c9dc5;
	return hashCode;
  }

  @Override
  public String toString() {
	StringBuilder builder = new StringBuilder();
	// Labels use the wire field names from the adapter rather than the Java field names, and null
	// fields print as null.
	builder.append("DeviceBasedSdkConfig{");
	builder.append("increase_alarm_frequency_android=").append(increaseAlarmFrequencyAndroid);
	builder.append(", use_wake_lock_android=").append(useWakeLockAndroid);
	builder.append(", use_exact_alarms_android=").append(useExactAlarmsAndroid);
	builder.append(", trip_start_detectors_android=").append(tripStartDetectors);
	builder.append(", min_api_level_android=").append(minApiLevel);
	builder.append(", recording_enabled_android=").append(recordingEnabled);
	builder.append(", developer_mode_enabled_android=").append(developerModeEnabled);
	builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Serialization goes through ADAPTER, so the instance path and the static path share one
    // encoding.
    ADAPTER.write(protocol, this);
  }
  
  static final class DeviceBasedSdkConfigAdapter implements Adapter<DeviceBasedSdkConfig, DeviceBasedSdkConfigBuilder> {
    /**
     * Reads field headers until a STOP header. Each known id is accepted only with its expected
     * wire type, and unknown ids or mismatched types are skipped with ProtocolUtil.skip so the
     * stream stays aligned. The passed builder is not reset here, so any field missing from the
     * input keeps whatever the builder already held.
     */
    @Override
    public final DeviceBasedSdkConfig read(Protocol protocol, DeviceBasedSdkConfigBuilder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            // Field 1 must carry BOOL; any other type is skipped, which leaves the builder's
            // default of false.
            if (field.typeId == TType.BOOL) {
				Boolean _increaseAlarmFrequencyAndroid_item;
			_increaseAlarmFrequencyAndroid_item = Boolean.valueOf(protocol.readBool());
              if (_increaseAlarmFrequencyAndroid_item != null) {
                builder.setIncreaseAlarmFrequencyAndroid(_increaseAlarmFrequencyAndroid_item);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.BOOL) {
				Boolean _useWakeLockAndroid_item;
			_useWakeLockAndroid_item = Boolean.valueOf(protocol.readBool());
              if (_useWakeLockAndroid_item != null) {
                builder.setUseWakeLockAndroid(_useWakeLockAndroid_item);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.BOOL) {
				Boolean _useExactAlarmsAndroid_item;
			_useExactAlarmsAndroid_item = Boolean.valueOf(protocol.readBool());
              if (_useExactAlarmsAndroid_item != null) {
                builder.setUseExactAlarmsAndroid(_useExactAlarmsAndroid_item);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            if (field.typeId == TType.LIST) {
				List<TripStartDetector> _tripStartDetectors_item;
			// The declared size from the list header presizes the ArrayList and fixes how many
			// elements are read; each element is then decoded inline as a struct.
			ListMetadata _list_item = protocol.readListBegin();
			_tripStartDetectors_item = new ArrayList<TripStartDetector>(_list_item.size);
			for (int _i_item = 0; _i_item < _list_item.size; _i_item++) {
				// A fresh element builder for each entry keeps one detector's fields from leaking
				// into the next.
				TripStartDetector.TripStartDetectorBuilder _builder_element = new TripStartDetector.TripStartDetectorBuilder();
				protocol.readStructBegin();
				while (true) {
					FieldMetadata _field_element = protocol.readFieldBegin();
					if (_field_element.typeId == TType.STOP) {
						break;
					}
					// Only field 1 as a STRING is taken as detector_id, and every other field of
					// the element is skipped, so an element that lacks it is still added to the
					// list.
					if (_field_element.fieldId == 1 && _field_element.typeId == TType.STRING) {
						_builder_element.setDetectorId(protocol.readString());
					} else {
						ProtocolUtil.skip(protocol, _field_element.typeId);
					}
					protocol.readFieldEnd();
				}
				protocol.readStructEnd();
				_tripStartDetectors_item.add(new TripStartDetector(_builder_element));
			}
			protocol.readListEnd();

              if (_tripStartDetectors_item != null) {
                builder.setTripStartDetectors(_tripStartDetectors_item);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 5: {
            // Field 5 arrives as an I32 and is boxed, so a present field always yields a non-null
            // minApiLevel.
            if (field.typeId == TType.I32) {
              builder.setMinApiLevel(Integer.valueOf(protocol.readI32()));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 6: {
            if (field.typeId == TType.BOOL) {
              builder.setRecordingEnabled(Boolean.valueOf(protocol.readBool()));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 7: {
            if (field.typeId == TType.BOOL) {
              builder.setDeveloperModeEnabled(Boolean.valueOf(protocol.readBool()));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          // Unknown field ids are consumed and dropped, so input that carries extra fields still
          // decodes.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Builds from whatever the builder holds after the STOP header, defaults included.
      return builder.build();
    }

    @Override
    public final DeviceBasedSdkConfig read(Protocol protocol) throws IOException {
      // A fresh builder means absent fields get the constructor defaults: false for the three
      // flags and null for the rest.
      return read(protocol, new DeviceBasedSdkConfigBuilder());
    }

    @Override
    public final void write(Protocol protocol, DeviceBasedSdkConfig struct) throws IOException {
      // Writes only non-null fields, each under its fixed id and wire type, and then a field stop.
      // Because read fills absent flags with false, a config whose useWakeLockAndroid is null is
      // written without field 2 and reads back as false.
      protocol.writeStructBegin("DeviceBasedSdkConfig");
		if (struct.increaseAlarmFrequencyAndroid != null) {
        protocol.writeFieldBegin("increase_alarm_frequency_android", 1, TType.BOOL);
				BoolWriter.writeBool(struct.increaseAlarmFrequencyAndroid, protocol);
		}
		if (struct.useWakeLockAndroid != null) {
        protocol.writeFieldBegin("use_wake_lock_android", 2, TType.BOOL);
				BoolWriter.writeBool(struct.useWakeLockAndroid, protocol);
		}
		if (struct.useExactAlarmsAndroid != null) {
        protocol.writeFieldBegin("use_exact_alarms_android", 3, TType.BOOL);
				BoolWriter.writeBool(struct.useExactAlarmsAndroid, protocol);
		}
		if (struct.tripStartDetectors != null) {
        protocol.writeFieldBegin("trip_start_detectors_android", 4, TType.LIST);
		    final int tripStartDetectorsItemSize = struct.tripStartDetectors.size();
			// The elements are declared as STRUCT and the count is taken before the loop, so the
			// list must not change size while it is being written.
			protocol.writeListBegin(TType.STRUCT, tripStartDetectorsItemSize);
			for (TripStartDetector _tripStartDetectors_item : struct.tripStartDetectors) {
			    protocol.writeStructBegin("TripStartDetector");
  // Each element is a one-field struct: detector_id is written as field 1 only when non-null,
  // followed by the element's own field stop, which read's inner loop needs to end the element.
  if (_tripStartDetectors_item.detectorId != null) {
    protocol.writeFieldBegin("detector_id", 1, TType.STRING);
    protocol.writeString(_tripStartDetectors_item.detectorId);
    protocol.writeFieldEnd();
  }
  protocol.writeFieldStop();
  protocol.writeStructEnd();
			}
        protocol.writeListEnd();
        protocol.writeFieldEnd();
		}
		if (struct.minApiLevel != null) {
        protocol.writeFieldBegin("min_api_level_android", 5, TType.I32);
        protocol.writeI32(struct.minApiLevel);
        protocol.writeFieldEnd();
		}
		if (struct.recordingEnabled != null) {
        protocol.writeFieldBegin("recording_enabled_android", 6, TType.BOOL);
				BoolWriter.writeBool(struct.recordingEnabled, protocol);
		}
		if (struct.developerModeEnabled != null) {
        protocol.writeFieldBegin("developer_mode_enabled_android", 7, TType.BOOL);
				BoolWriter.writeBool(struct.developerModeEnabled, protocol);
		}
	  protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    /**
     * Private, so ADAPTER stays the only instance.
     */
    private DeviceBasedSdkConfigAdapter() {}
  }

  /**
   * Mutable collector used by read and by code that assembles configs. Each setter returns the
   * builder for chaining and accepts null, which means the field is omitted on write.
   */
  public static final class DeviceBasedSdkConfigBuilder implements StructBuilder<DeviceBasedSdkConfig> {
	private Boolean increaseAlarmFrequencyAndroid;
	private Boolean useWakeLockAndroid;
	private Boolean useExactAlarmsAndroid;
	private List<TripStartDetector> tripStartDetectors;
	private Integer minApiLevel;
	private Boolean recordingEnabled;
	private Boolean developerModeEnabled;

    /**
     * Only the three flag fields get defaults and the rest start null, the same state that reset()
     * restores.
     */
    public DeviceBasedSdkConfigBuilder() {
		  this.increaseAlarmFrequencyAndroid = DEFAULT_INCREASE_ALARM_FREQUENCY_ANDROID;
		  this.useWakeLockAndroid = DEFAULT_USE_WAKE_LOCK_ANDROID;
		  this.useExactAlarmsAndroid = DEFAULT_USE_EXACT_ALARMS_ANDROID;
    }

    public DeviceBasedSdkConfigBuilder setIncreaseAlarmFrequencyAndroid(Boolean increaseAlarmFrequencyAndroid) {
      this.increaseAlarmFrequencyAndroid = increaseAlarmFrequencyAndroid;
      return this;
    }

    public DeviceBasedSdkConfigBuilder setUseWakeLockAndroid(Boolean useWakeLockAndroid) {
      this.useWakeLockAndroid = useWakeLockAndroid;
      return this;
    }

    public DeviceBasedSdkConfigBuilder setUseExactAlarmsAndroid(Boolean useExactAlarmsAndroid) {
      this.useExactAlarmsAndroid = useExactAlarmsAndroid;
      return this;
    }

    public DeviceBasedSdkConfigBuilder setTripStartDetectors(List<TripStartDetector> tripStartDetectors) {
      this.tripStartDetectors = tripStartDetectors;
      return this;
    }

    public DeviceBasedSdkConfigBuilder setMinApiLevel(Integer minApiLevel) {
      this.minApiLevel = minApiLevel;
      return this;
    }

    public DeviceBasedSdkConfigBuilder setRecordingEnabled(Boolean recordingEnabled) {
      this.recordingEnabled = recordingEnabled;
      return this;
    }

    public DeviceBasedSdkConfigBuilder setDeveloperModeEnabled(Boolean developerModeEnabled) {
      this.developerModeEnabled = developerModeEnabled;
      return this;
    }

    /**
     * Returns the builder to the state a new one has, so it can be reused for another read.
     */
    @Override
    public void reset() {
      this.increaseAlarmFrequencyAndroid = DEFAULT_INCREASE_ALARM_FREQUENCY_ANDROID;
      this.useWakeLockAndroid = DEFAULT_USE_WAKE_LOCK_ANDROID;
      this.useExactAlarmsAndroid = DEFAULT_USE_EXACT_ALARMS_ANDROID;
      this.tripStartDetectors = null;
      this.minApiLevel = null;
      this.recordingEnabled = null;
      this.developerModeEnabled = null;
    }

    @Override
    public DeviceBasedSdkConfig build() {
      // Each call makes a new config from the current values, and the builder stays usable
      // afterwards.
      return new DeviceBasedSdkConfig(this);
    }
  }
}
