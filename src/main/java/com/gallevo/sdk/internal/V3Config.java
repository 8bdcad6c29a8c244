/*
 * Holds a config record of four optional fields, two string-keyed maps and two structs of one
 * shared layout, and converts it to and from a Thrift protocol through the thrifty library. The
 * adapter's write emits each non-null field under a fixed field id from 1 to 4 and ends every
 * struct with a stop marker. Read walks field headers until that marker, fills a V3ConfigBuilder
 * and builds the record. Nested structs are written and read inline in this adapter, and the
 * constructor wraps the builder's maps as unmodifiable views.
 */
package com.gallevo.sdk.internal;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class V3Config implements Struct {
    /**
     * The adapter has no fields, so this one instance serves every read and write.
     */
    public static final Adapter<V3Config, V3ConfigBuilder> ADAPTER = new V3ConfigAdapter();
    /**
     * Field id 2. It is null when absent from the input and otherwise an unmodifiable view of the
     * builder's map.
     */
    public final Map<String, AccidentConfig> accidentConfigMap;
    /**
     * Field id 4. It is read and written with the same sub-field layout as
     * obsoleteAccidentConfigV2.
     */
    public final AccidentConfigV2 accidentConfigV2;
    /**
     * Field id 1. It is null when absent and otherwise an unmodifiable view keyed by string.
     */
    public final Map<String, EnabledEventDetector> enabledDetectorsMap;
    /**
     * Field id 3. It has the same type as field 4 but is stored separately, so input carrying both
     * ids keeps both structs.
     */
    public final AccidentConfigV2 obsoleteAccidentConfigV2;

    /**
     * The private constructor leaves ADAPTER as the only instance created in this class.
     */
    static final class V3ConfigAdapter implements Adapter<V3Config, V3ConfigBuilder> {
        private V3ConfigAdapter() {
        }

        @Override
        public final void write(Protocol protocol, V3Config v3Config) throws IOException {
            // Fields go out in id order 1 to 4. Read does not depend on that order, because it
            // dispatches on each header's id.
            protocol.writeStructBegin("V3Config");
            // A null map is left out entirely, so a reader leaves the field null. An empty map is
            // still written with size 0 and reads back as an empty map, not as null.
            if (v3Config.enabledDetectorsMap != null) {
                protocol.writeFieldBegin("enabled_detectors_map", 1, TType.MAP);
                // The header gives key type, value type and entry count up front. Read loops
                // exactly that many entries, so the count must match the number of entries the
                // loop below writes.
                protocol.writeMapBegin(TType.STRING, TType.STRUCT, v3Config.enabledDetectorsMap.size());
                for (Map.Entry<String, EnabledEventDetector> entry : v3Config.enabledDetectorsMap.entrySet()) {
                    String key = entry.getKey();
                    EnabledEventDetector enabledEventDetector = entry.getValue();
                    // Each entry is the key followed directly by the value struct, with no field
                    // header between them. This matches read taking readString and then
                    // readStructBegin.
                    protocol.writeString(key);
                    protocol.writeStructBegin("EnabledEventDetector");
                    // Each detector sub-field is written only when non-null, so an unset value
                    // comes back unset rather than as a default.
                    if (enabledEventDetector.eventDetectorId != null) {
                        protocol.writeFieldBegin("event_detector_id", 1, TType.STRING);
                        protocol.writeString(enabledEventDetector.eventDetectorId);
                        protocol.writeFieldEnd();
                    }
                    if (enabledEventDetector.eventType != null) {
                        protocol.writeFieldBegin("event_type", 2, TType.I32);
                        // The event type goes over the wire as its int value, and read turns it
                        // back through InternalEventType.findByValue.
                        protocol.writeI32(enabledEventDetector.eventType.value);
                        protocol.writeFieldEnd();
                    }
                    if (enabledEventDetector.isProd != null) {
                        protocol.writeFieldBegin("is_prod", 3, TType.BOOL);
                        BoolWriter.writeBool(enabledEventDetector.isProd, protocol);
                    }
                    if (enabledEventDetector.config != null) {
                        protocol.writeFieldBegin("config", 4, TType.STRING);
                        protocol.writeString(enabledEventDetector.config);
                        protocol.writeFieldEnd();
                    }
                    // This stop marker ends the nested struct. Read's inner loop breaks only on
                    // STOP, so without it the next map key would be parsed as a field header.
                    protocol.writeFieldStop();
                    protocol.writeStructEnd();
                }
                protocol.writeMapEnd();
                // Closes field 1 only after the map end, keeping the nesting order that read
                // expects.
                protocol.writeFieldEnd();
            }
            if (v3Config.accidentConfigMap != null) {
                protocol.writeFieldBegin("accident_config_map", 2, TType.MAP);
                // Uses the same layout as field 1: an entry count, then a key and an inline
                // AccidentConfig struct for each entry.
                protocol.writeMapBegin(TType.STRING, TType.STRUCT, v3Config.accidentConfigMap.size());
                for (Map.Entry<String, AccidentConfig> entry : v3Config.accidentConfigMap.entrySet()) {
                    String key = entry.getKey();
                    AccidentConfig accidentConfig = entry.getValue();
                    protocol.writeString(key);
                    protocol.writeStructBegin("AccidentConfig");
                    // Both AccidentConfig flags are optional and written only when set.
                    if (accidentConfig.saveNearAccident != null) {
                        protocol.writeFieldBegin("save_near_accident", 1, TType.BOOL);
                        BoolWriter.writeBool(accidentConfig.saveNearAccident, protocol);
                    }
                    if (accidentConfig.uploadRawDataOnHighImpulseNearAccident != null) {
                        protocol.writeFieldBegin("upload_raw_data_on_high_impulse_near_accident", 2, TType.BOOL);
                        BoolWriter.writeBool(accidentConfig.uploadRawDataOnHighImpulseNearAccident, protocol);
                    }
                    protocol.writeFieldStop();
                    protocol.writeStructEnd();
                }
                protocol.writeMapEnd();
                protocol.writeFieldEnd();
            }
            if (v3Config.obsoleteAccidentConfigV2 != null) {
                // Fields 3 and 4 write the same four AccidentConfigV2 sub-fields under the same
                // ids; only the outer field id differs.
                protocol.writeFieldBegin("obsolete_accident_config_v2", 3, TType.STRUCT);
                AccidentConfigV2 obsoleteAccidentConfigV2 = v3Config.obsoleteAccidentConfigV2;
                protocol.writeStructBegin("AccidentConfigV2");
                if (obsoleteAccidentConfigV2.sendIntermediateCallback != null) {
                    protocol.writeFieldBegin("send_intermediate_callback", 1, TType.BOOL);
                    BoolWriter.writeBool(obsoleteAccidentConfigV2.sendIntermediateCallback, protocol);
                }
                if (obsoleteAccidentConfigV2.sendConfidenceNumber != null) {
                    protocol.writeFieldBegin("send_confidence_number", 2, TType.BOOL);
                    BoolWriter.writeBool(obsoleteAccidentConfigV2.sendConfidenceNumber, protocol);
                }
                if (obsoleteAccidentConfigV2.accidentLevelForRawDataUpload != null) {
                    protocol.writeFieldBegin("accident_level_for_raw_data_upload", 3, TType.I32);
                    // The accident level is sent as its int value and mapped back with
                    // AccidentLevel.findByValue on read.
                    protocol.writeI32(obsoleteAccidentConfigV2.accidentLevelForRawDataUpload.value);
                    protocol.writeFieldEnd();
                }
                if (obsoleteAccidentConfigV2.sendMaxAccuracyConfirmationCallback != null) {
                    protocol.writeFieldBegin("send_max_accuracy_confirmation_callback", 4, TType.BOOL);
                    BoolWriter.writeBool(obsoleteAccidentConfigV2.sendMaxAccuracyConfirmationCallback, protocol);
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
                // Closes field 3 after the nested struct's own stop and end have been written.
                protocol.writeFieldEnd();
            }
            if (v3Config.accidentConfigV2 != null) {
                protocol.writeFieldBegin("accident_config_v2", 4, TType.STRUCT);
                AccidentConfigV2 accidentConfigV2 = v3Config.accidentConfigV2;
                protocol.writeStructBegin("AccidentConfigV2");
                if (accidentConfigV2.sendIntermediateCallback != null) {
                    protocol.writeFieldBegin("send_intermediate_callback", 1, TType.BOOL);
                    BoolWriter.writeBool(accidentConfigV2.sendIntermediateCallback, protocol);
                }
                if (accidentConfigV2.sendConfidenceNumber != null) {
                    protocol.writeFieldBegin("send_confidence_number", 2, TType.BOOL);
                    BoolWriter.writeBool(accidentConfigV2.sendConfidenceNumber, protocol);
                }
                if (accidentConfigV2.accidentLevelForRawDataUpload != null) {
                    protocol.writeFieldBegin("accident_level_for_raw_data_upload", 3, TType.I32);
                    protocol.writeI32(accidentConfigV2.accidentLevelForRawDataUpload.value);
                    protocol.writeFieldEnd();
                }
                if (accidentConfigV2.sendMaxAccuracyConfirmationCallback != null) {
                    protocol.writeFieldBegin("send_max_accuracy_confirmation_callback", 4, TType.BOOL);
                    BoolWriter.writeBool(accidentConfigV2.sendMaxAccuracyConfirmationCallback, protocol);
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
                protocol.writeFieldEnd();
            }
            // This final stop ends the V3Config struct and is what breaks the outer loop in read.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public final V3Config read(Protocol protocol) throws IOException {
            // A fresh builder means every field missing from the input ends up null.
            return read(protocol, new V3ConfigBuilder());
        }

        /**
         * Fills the given builder without resetting it. A field absent from the input keeps
         * whatever the builder already held, and a repeated field id overwrites the earlier value.
         */
        @Override
        public final V3Config read(Protocol protocol, V3ConfigBuilder v3ConfigBuilder) throws IOException {
            FieldMetadata field;
            protocol.readStructBegin();
            while (true) {
                // Each pass reads one field header, and every field, handled or skipped, is closed
                // by the readFieldEnd at the bottom of the loop.
                field = protocol.readFieldBegin();
                byte fieldType = field.typeId;
                Map hashMap;
                // STOP breaks before readFieldEnd, because a stop marker has no field end to read.
                if (fieldType == TType.STOP) {
                    break;
                }
                int i;
                // Dispatch is by field id. Each known id also requires the expected wire type, and
                // otherwise the value is skipped whole.
                switch (field.fieldId) {
                    case 1:
                        // Skipping a value of the wrong type consumes it fully and keeps the
                        // stream aligned; the field stays as the builder had it.
                        if (fieldType != TType.MAP) {
                            ProtocolUtil.skip(protocol, fieldType);
                            break;
                        }
                        MapMetadata detectorMapMetadata = protocol.readMapBegin();
                        // Sized from the declared entry count. If the input repeats a key, the
                        // last value wins, because put replaces.
                        hashMap = new HashMap(detectorMapMetadata.size);
                        i = 0;
                        // The index advances only when an entry's struct reaches STOP, so the
                        // inner loop runs once per field header and the outer loop once per entry.
                        // For example, size 2 with three detector fields each takes 8 header
                        // reads.
                        while (i < detectorMapMetadata.size) {
                            String key = protocol.readString();
                            // A new builder per entry keeps the fields of one detector from
                            // carrying into the next.
                            EnabledEventDetector.EnabledEventDetectorBuilder enabledEventDetectorBuilder = new EnabledEventDetector.EnabledEventDetectorBuilder();
                            protocol.readStructBegin();
                            while (true) {
                                FieldMetadata detectorField = protocol.readFieldBegin();
                                byte detectorFieldType = detectorField.typeId;
                                // Any non-STOP header is handled in the switch and then closed
                                // with readFieldEnd below.
                                if (detectorFieldType != TType.STOP) {
                                    switch (detectorField.fieldId) {
                                        case 1:
                                            if (detectorFieldType != TType.STRING) {
                                                ProtocolUtil.skip(protocol, detectorFieldType);
                                                break;
                                            } else {
                                                enabledEventDetectorBuilder.setEventDetectorId(protocol.readString());
                                                break;
                                            }
                                        case 2:
                                            if (detectorFieldType != TType.I32) {
                                                ProtocolUtil.skip(protocol, detectorFieldType);
                                                break;
                                            }
                                            // An unrecognised int gives null and leaves the event
                                            // type unset rather than failing the whole read.
                                            InternalEventType eventType = InternalEventType.findByValue(protocol.readI32());
                                            if (eventType == null) {
                                                break;
                                            }
                                            enabledEventDetectorBuilder.setEventType(eventType);
                                            break;
                                        case 3:
                                            if (detectorFieldType != TType.BOOL) {
                                                ProtocolUtil.skip(protocol, detectorFieldType);
                                                break;
                                            }
                                            enabledEventDetectorBuilder.setProd(Boolean.valueOf(protocol.readBool()));
                                            break;
                                        case 4:
                                            if (detectorFieldType != TType.STRING) {
                                                ProtocolUtil.skip(protocol, detectorFieldType);
                                                break;
                                            }
                                            enabledEventDetectorBuilder.setConfig(protocol.readString());
                                            break;
                                        default:
                                            // Unknown detector field ids are skipped, so input
                                            // carrying extra sub-fields still parses.
                                            ProtocolUtil.skip(protocol, detectorFieldType);
                                            break;
                                    }
                                    protocol.readFieldEnd();
                                } else {
                                    protocol.readStructEnd();
                                    // The entry is stored only once its struct is complete, and
                                    // the index then moves to the next entry.
                                    hashMap.put(key, enabledEventDetectorBuilder.build());
                                    i++;
                                    break;
                                }
                            }
                        }
                        // Closes the map after exactly the declared number of entries.
                        protocol.readMapEnd();
                        // The map is handed over as is; the V3Config constructor wraps it.
                        v3ConfigBuilder.enabledDetectorsMap(hashMap);
                        break;
                    case 2:
                        if (fieldType != TType.MAP) {
                            ProtocolUtil.skip(protocol, fieldType);
                            break;
                        }
                        // Follows the same scheme as field 1, but the values are AccidentConfig
                        // structs built through the AccidentConfig constructor.
                        MapMetadata accidentMapMetadata = protocol.readMapBegin();
                        hashMap = new HashMap(accidentMapMetadata.size);
                        i = 0;
                        while (i < accidentMapMetadata.size) {
                            String key = protocol.readString();
                            AccidentConfig.AccidentConfigBuilder accidentConfigBuilder = new AccidentConfig.AccidentConfigBuilder();
                            protocol.readStructBegin();
                            while (true) {
                                FieldMetadata accidentField = protocol.readFieldBegin();
                                // This reuses fieldType, which is safe only because the outer switch has
                                // already chosen this case and does not read fieldType again.
                                fieldType = accidentField.typeId;
                                if (fieldType != TType.STOP) {
                                    switch (accidentField.fieldId) {
                                        case 1:
                                            if (fieldType != TType.BOOL) {
                                                ProtocolUtil.skip(protocol, fieldType);
                                                break;
                                            } else {
                                                accidentConfigBuilder.setSaveNearAccident(protocol.readBool());
                                                break;
                                            }
                                        case 2:
                                            if (fieldType != TType.BOOL) {
                                                ProtocolUtil.skip(protocol, fieldType);
                                                break;
                                            } else {
                                                accidentConfigBuilder.setUploadRawDataOnHighImpulseNearAccident(protocol.readBool());
                                                break;
                                            }
                                        default:
                                            ProtocolUtil.skip(protocol, fieldType);
                                            break;
                                    }
                                    protocol.readFieldEnd();
                                } else {
                                    protocol.readStructEnd();
                                    // The builder object goes straight into the AccidentConfig
                                    // constructor and a new builder is made for the next entry.
                                    hashMap.put(key, new AccidentConfig(accidentConfigBuilder));
                                    i++;
                                    break;
                                }
                            }
                        }
                        protocol.readMapEnd();
                        v3ConfigBuilder.accidentConfigMap(hashMap);
                        break;
                    case 3:
                        // Field 3 fills obsoleteAccidentConfigV2. Its parsing matches field 4
                        // except for the builder setter called once the struct ends.
                        if (fieldType == TType.STRUCT) {
                            AccidentConfigV2.AccidentConfigV2Builder accidentConfigV2Builder = new AccidentConfigV2.AccidentConfigV2Builder();
                            protocol.readStructBegin();
                            while (true) {
                                FieldMetadata accidentConfigV2Field = protocol.readFieldBegin();
                                byte accidentConfigV2FieldType = accidentConfigV2Field.typeId;
                                // Each AccidentConfigV2 sub-field is accepted only under its
                                // expected type, as in the maps above.
                                if (accidentConfigV2FieldType != TType.STOP) {
                                    switch (accidentConfigV2Field.fieldId) {
                                        case 1:
                                            if (accidentConfigV2FieldType != TType.BOOL) {
                                                ProtocolUtil.skip(protocol, accidentConfigV2FieldType);
                                                break;
                                            } else {
                                                accidentConfigV2Builder.setSendIntermediateCallback(protocol.readBool());
                                                break;
                                            }
                                        case 2:
                                            if (accidentConfigV2FieldType != TType.BOOL) {
                                                ProtocolUtil.skip(protocol, accidentConfigV2FieldType);
                                                break;
                                            } else {
                                                accidentConfigV2Builder.setSendConfidenceNumber(Boolean.valueOf(protocol.readBool()));
                                                break;
                                            }
                                        case 3:
                                            if (accidentConfigV2FieldType != TType.I32) {
                                                ProtocolUtil.skip(protocol, accidentConfigV2FieldType);
                                                break;
                                            } else {
                                                // An unknown level int leaves
                                                // accidentLevelForRawDataUpload unset, in the same
                                                // way as unknown event types.
                                                AccidentLevel accidentLevel = AccidentLevel.findByValue(protocol.readI32());
                                                if (accidentLevel == null) {
                                                    break;
                                                }
                                                accidentConfigV2Builder.setAccidentLevelForRawDataUpload(accidentLevel);
                                                break;
                                            }
                                        case 4:
                                            if (accidentConfigV2FieldType != TType.BOOL) {
                                                ProtocolUtil.skip(protocol, accidentConfigV2FieldType);
                                                break;
                                            } else {
                                                accidentConfigV2Builder.setSendMaxAccuracyConfirmationCallback(protocol.readBool());
                                                break;
                                            }
                                        default:
                                            ProtocolUtil.skip(protocol, accidentConfigV2FieldType);
                                            break;
                                    }
                                    protocol.readFieldEnd();
                                } else {
                                    protocol.readStructEnd();
                                    // A struct that is present but empty still produces a non-null
                                    // AccidentConfigV2 with every sub-field unset.
                                    v3ConfigBuilder.obsoleteAccidentConfigV2(new AccidentConfigV2(accidentConfigV2Builder));
                                    break;
                                }
                            }
                        } else {
                            ProtocolUtil.skip(protocol, fieldType);
                        }
                        break;
                    case 4:
                        // Field 4 is the current accidentConfigV2, so a payload with only field 3
                        // leaves it null.
                        if (fieldType == TType.STRUCT) {
                            AccidentConfigV2.AccidentConfigV2Builder accidentConfigV2Builder = new AccidentConfigV2.AccidentConfigV2Builder();
                            protocol.readStructBegin();
                            while (true) {
                                FieldMetadata accidentConfigV2Field = protocol.readFieldBegin();
                                byte accidentConfigV2FieldType = accidentConfigV2Field.typeId;
                                if (accidentConfigV2FieldType != TType.STOP) {
                                    switch (accidentConfigV2Field.fieldId) {
                                        case 1:
                                            if (accidentConfigV2FieldType != TType.BOOL) {
                                                ProtocolUtil.skip(protocol, accidentConfigV2FieldType);
                                                break;
                                            } else {
                                                accidentConfigV2Builder.setSendIntermediateCallback(protocol.readBool());
                                                break;
                                            }
                                        case 2:
                                            if (accidentConfigV2FieldType != TType.BOOL) {
                                                ProtocolUtil.skip(protocol, accidentConfigV2FieldType);
                                                break;
                                            } else {
                                                accidentConfigV2Builder.setSendConfidenceNumber(Boolean.valueOf(protocol.readBool()));
                                                break;
                                            }
                                        case 3:
                                            if (accidentConfigV2FieldType != TType.I32) {
                                                ProtocolUtil.skip(protocol, accidentConfigV2FieldType);
                                                break;
                                            } else {
                                                AccidentLevel accidentLevel = AccidentLevel.findByValue(protocol.readI32());
                                                if (accidentLevel == null) {
                                                    break;
                                                }
                                                accidentConfigV2Builder.setAccidentLevelForRawDataUpload(accidentLevel);
                                                break;
                                            }
                                        case 4:
                                            if (accidentConfigV2FieldType != TType.BOOL) {
                                                ProtocolUtil.skip(protocol, accidentConfigV2FieldType);
                                                break;
                                            } else {
                                                accidentConfigV2Builder.setSendMaxAccuracyConfirmationCallback(protocol.readBool());
                                                break;
                                            }
                                        default:
                                            ProtocolUtil.skip(protocol, accidentConfigV2FieldType);
                                            break;
                                    }
                                    protocol.readFieldEnd();
                                } else {
                                    protocol.readStructEnd();
                                    // The built struct goes into accidentConfigV2 and never into
                                    // the obsolete field.
                                    v3ConfigBuilder.accidentConfigV2(new AccidentConfigV2(accidentConfigV2Builder));
                                    break;
                                }
                            }
                        } else {
                            ProtocolUtil.skip(protocol, fieldType);
                        }
                        break;
                    default:
                        // Unknown top-level ids are skipped whole, including any nested structs or
                        // maps they carry.
                        ProtocolUtil.skip(protocol, fieldType);
                        break;
                }
                // Runs after every field, known or skipped, to keep header and end calls paired.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Builds through the private constructor, which wraps the maps.
            return new V3Config(v3ConfigBuilder);
        }
    }

    /**
     * A mutable holder that read fills and the V3Config constructor copies from. Setters store
     * references as given and return the builder, so calls chain.
     */
    public static final class V3ConfigBuilder implements StructBuilder<V3Config> {
        private Map<String, AccidentConfig> accidentConfigMap;
        private AccidentConfigV2 accidentConfigV2;
        private Map<String, EnabledEventDetector> enabledDetectorsMap;
        private AccidentConfigV2 obsoleteAccidentConfigV2;

        /**
         * Each call makes a new V3Config over the builder's current references, so repeated builds
         * from one builder share the same map objects.
         */
        @Override
        public final V3Config build() {
            return new V3Config(this);
        }

        /**
         * Clears all four fields, so the builder holds what a new one holds.
         */
        @Override
        public final void reset() {
            this.enabledDetectorsMap = null;
            this.accidentConfigMap = null;
            this.obsoleteAccidentConfigV2 = null;
            this.accidentConfigV2 = null;
        }

        public final V3ConfigBuilder accidentConfigMap(Map<String, AccidentConfig> map) {
            this.accidentConfigMap = map;
            return this;
        }

        public final V3ConfigBuilder enabledDetectorsMap(Map<String, EnabledEventDetector> map) {
            this.enabledDetectorsMap = map;
            return this;
        }

        public final V3ConfigBuilder accidentConfigV2(AccidentConfigV2 accidentConfigV2) {
            this.accidentConfigV2 = accidentConfigV2;
            return this;
        }

        public final V3ConfigBuilder obsoleteAccidentConfigV2(AccidentConfigV2 accidentConfigV2) {
            this.obsoleteAccidentConfigV2 = accidentConfigV2;
            return this;
        }
    }

    /**
     * Private, so instances come only from build() or the adapter's read. Null maps stay null,
     * which keeps an absent map distinct from an empty one.
     */
    private V3Config(V3ConfigBuilder v3ConfigBuilder) {
        Map unmodifiableMap;
        if (v3ConfigBuilder.enabledDetectorsMap == null) {
            unmodifiableMap = null;
        } else {
            // Collections.unmodifiableMap returns a read-only view, not a copy. Later changes made
            // through the original map show through, but the map cannot be modified through this
            // field.
            unmodifiableMap = Collections.unmodifiableMap(v3ConfigBuilder.enabledDetectorsMap);
        }
        this.enabledDetectorsMap = unmodifiableMap;
        if (v3ConfigBuilder.accidentConfigMap == null) {
            unmodifiableMap = null;
        } else {
            unmodifiableMap = Collections.unmodifiableMap(v3ConfigBuilder.accidentConfigMap);
        }
        this.accidentConfigMap = unmodifiableMap;
        // The two structs are stored by reference.
        this.obsoleteAccidentConfigV2 = v3ConfigBuilder.obsoleteAccidentConfigV2;
        this.accidentConfigV2 = v3ConfigBuilder.accidentConfigV2;
    }

    @Override
    public final void write(Protocol protocol) throws IOException {
        // Delegates to the shared ADAPTER, so writing an instance and writing through the adapter
        // produce the same output.
        ADAPTER.write(protocol, this);
    }

    @Override
    public final String toString() {
        // Labels use the wire field names rather than the Java field names.
        return Strings.startBuilder("V3Config{enabled_detectors_map=").append(this.enabledDetectorsMap)
                .append(", accident_config_map=").append(this.accidentConfigMap)
                .append(", obsolete_accident_config_v2=").append(this.obsoleteAccidentConfigV2)
                .append(", accident_config_v2=").append(this.accidentConfigV2)
                .append("}").toString();
    }

    @Override
    public final boolean equals(Object obj) {
        // Same reference, null and type checks come before any field comparison.
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof V3Config)) {
            return false;
        }
        V3Config v3Config = (V3Config) obj;
        // Each field counts as equal when both sides hold the same reference, which covers both
        // null, or when the left one is non-null and equals the right. Maps compare by entries, so
        // an unmodifiable view equals any map with the same entries.
        if ((this.enabledDetectorsMap == v3Config.enabledDetectorsMap || (this.enabledDetectorsMap != null && this.enabledDetectorsMap.equals(v3Config.enabledDetectorsMap))) && ((this.accidentConfigMap == v3Config.accidentConfigMap || (this.accidentConfigMap != null && this.accidentConfigMap.equals(v3Config.accidentConfigMap))) && ((this.obsoleteAccidentConfigV2 == v3Config.obsoleteAccidentConfigV2 || (this.obsoleteAccidentConfigV2 != null && this.obsoleteAccidentConfigV2.equals(v3Config.obsoleteAccidentConfigV2))) && (this.accidentConfigV2 == v3Config.accidentConfigV2 || (this.accidentConfigV2 != null && this.accidentConfigV2.equals(v3Config.accidentConfigV2)))))) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int accidentConfigV2Hash = 0;
        // Each field's hash, or 0 when it is null, is folded in by XOR and a multiply by the same
        // constant; int overflow wraps as Java defines. With every field null, the result is
        // 16777619 multiplied four times by -2128831035, wrapped to int.
        int hashCode = (this.enabledDetectorsMap == null ? 0 : this.enabledDetectorsMap.hashCode()) ^ 16777619;
        int code = (hashCode * -2128831035) ^ (this.accidentConfigMap == null ? 0 : this.accidentConfigMap.hashCode());
        code = (code * -2128831035) ^ (this.obsoleteAccidentConfigV2 == null ? 0 : this.obsoleteAccidentConfigV2.hashCode());
        code *= -2128831035;
        if (this.accidentConfigV2 != null) {
            accidentConfigV2Hash = this.accidentConfigV2.hashCode();
        }
        // The last field is XORed in before the final multiply, so it also goes through one
        // multiply step like the others.
        return (code ^ accidentConfigV2Hash) * -2128831035;
    }
}
