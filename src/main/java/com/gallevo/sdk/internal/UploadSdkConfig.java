/*
 * Holds an immutable upload configuration record and converts it to and from a Thrift protocol
 * stream through the thrifty library. A caller fills an UploadSdkConfigBuilder, whose scalar
 * fields start with defaults, and build() passes the builder to the private constructor, which
 * wraps its collections in unmodifiable views. The nested adapter's read walks the stream field by
 * field, feeds values into a builder and builds at the STOP marker. Its write emits only non-null
 * fields and ends with a STOP marker. DataTypeUploadConfig, DebugDataTypeUploadConfig and
 * CombinedSensorDataUploadConfig values are parsed and written inline, while EventDataUploadConfig
 * goes through its own adapter.
 */
package com.gallevo.sdk.internal;

import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from UploadSdkConfigBuilder.build(), which read also uses, because the
 * constructor is private; any field may be null, and a null field is left out of the written
 * struct.
 */
public final class UploadSdkConfig implements Struct {
    /**
     * The read and write entry point for this type; the adapter keeps no fields, so one shared
     * instance serves every struct.
     */
    public static final com.microsoft.thrifty.Adapter<UploadSdkConfig, UploadSdkConfigBuilder> ADAPTER = new UploadSdkConfigAdapter();
    /**
     * Wire field 1; list order is kept through read and write, and equals compares the lists
     * element by element in order.
     */
    public final List<DataType> enabledTypes;
    public final Boolean uploadAtEndOfTrip;
    /**
     * Wire field 3; a builder that never receives it leaves 60 here, so a decoded struct that
     * lacks field 3 still reports 60 rather than null.
     */
    public final Integer uploadFrequencyMinutes;
    public final Boolean summaryOnly;
    public final Boolean fullUploadOnAccident;
    public final Boolean uploadOnlyOnWifi;

    /**
     * Wire field 7, keyed by the enum; each value struct also carries its own optional dataType,
     * which read and write handle apart from the key.
     */
    public final Map<DataType, DataTypeUploadConfig> enabledTypesConfig;
    public final List<DataTypeUploadConfig> enabledTypesUploadConfig;
    public final Boolean uploadRawDataOnFeedback;

    public final List<DebugDataTypeUploadConfig> enabledDebugDataTypesUploadConfig;
    public final EventDataUploadConfig eventDataUploadConfig;
    public final Boolean shouldUploadTripSummarySensorJoin;
    public final CombinedSensorDataUploadConfig combinedSensorDataUploadConfig;

    /**
     * Compares the thirteen fields in declaration order and returns false at the first mismatch;
     * two nulls or the same reference count as equal, otherwise the field's own equals decides.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is final, so this test admits only UploadSdkConfig objects and never a
        // subclass.
        if (!(obj instanceof UploadSdkConfig)) {
            return false;
        }
        UploadSdkConfig that = (UploadSdkConfig) obj;
        List<DataType> thisEnabledTypes = this.enabledTypes;
        List<DataType> thatEnabledTypes = that.enabledTypes;
        // The reference check settles identical or both-null values at once; the inner branches
        // then handle the case of one null side before calling equals on a non-null value.
        if (thisEnabledTypes != thatEnabledTypes) {
            if (thisEnabledTypes == null) {
                if (thatEnabledTypes != null) {
                    return false;
                }
            } else if (!thisEnabledTypes.equals(thatEnabledTypes)) {
                return false;
            }
        }
        Boolean thisUploadAtEndOfTrip = this.uploadAtEndOfTrip;
        Boolean thatUploadAtEndOfTrip = that.uploadAtEndOfTrip;
        if (thisUploadAtEndOfTrip != thatUploadAtEndOfTrip) {
            if (thisUploadAtEndOfTrip == null) {
                if (thatUploadAtEndOfTrip != null) {
                    return false;
                }
            } else if (!thisUploadAtEndOfTrip.equals(thatUploadAtEndOfTrip)) {
                return false;
            }
        }
        Integer thisUploadFrequencyMinutes = this.uploadFrequencyMinutes;
        Integer thatUploadFrequencyMinutes = that.uploadFrequencyMinutes;
        // Boxed values are compared by reference first; two distinct Integer objects both holding
        // 1000 fail this test and are then matched by equals, so the outcome depends on the value,
        // not on identity.
        if (thisUploadFrequencyMinutes != thatUploadFrequencyMinutes) {
            if (thisUploadFrequencyMinutes == null) {
                if (thatUploadFrequencyMinutes != null) {
                    return false;
                }
            } else if (!thisUploadFrequencyMinutes.equals(thatUploadFrequencyMinutes)) {
                return false;
            }
        }
        Boolean thisSummaryOnly = this.summaryOnly;
        Boolean thatSummaryOnly = that.summaryOnly;
        if (thisSummaryOnly != thatSummaryOnly) {
            if (thisSummaryOnly == null) {
                if (thatSummaryOnly != null) {
                    return false;
                }
            } else if (!thisSummaryOnly.equals(thatSummaryOnly)) {
                return false;
            }
        }
        Boolean thisFullUploadOnAccident = this.fullUploadOnAccident;
        Boolean thatFullUploadOnAccident = that.fullUploadOnAccident;
        if (thisFullUploadOnAccident != thatFullUploadOnAccident) {
            if (thisFullUploadOnAccident == null) {
                if (thatFullUploadOnAccident != null) {
                    return false;
                }
            } else if (!thisFullUploadOnAccident.equals(thatFullUploadOnAccident)) {
                return false;
            }
        }
        Boolean thisUploadOnlyOnWifi = this.uploadOnlyOnWifi;
        Boolean thatUploadOnlyOnWifi = that.uploadOnlyOnWifi;
        if (thisUploadOnlyOnWifi != thatUploadOnlyOnWifi) {
            if (thisUploadOnlyOnWifi == null) {
                if (thatUploadOnlyOnWifi != null) {
                    return false;
                }
            } else if (!thisUploadOnlyOnWifi.equals(thatUploadOnlyOnWifi)) {
                return false;
            }
        }
        // Map equality ignores entry order, so two configs decoded from streams that list the same
        // entries in different orders still compare equal.
        Map<DataType, DataTypeUploadConfig> thisEnabledTypesConfig = this.enabledTypesConfig;
        Map<DataType, DataTypeUploadConfig> thatEnabledTypesConfig = that.enabledTypesConfig;
        if (thisEnabledTypesConfig != thatEnabledTypesConfig) {
            if (thisEnabledTypesConfig == null) {
                if (thatEnabledTypesConfig != null) {
                    return false;
                }
            } else if (!thisEnabledTypesConfig.equals(thatEnabledTypesConfig)) {
                return false;
            }
        }
        List<DataTypeUploadConfig> thisEnabledTypesUploadConfig = this.enabledTypesUploadConfig;
        List<DataTypeUploadConfig> thatEnabledTypesUploadConfig = that.enabledTypesUploadConfig;
        if (thisEnabledTypesUploadConfig != thatEnabledTypesUploadConfig) {
            if (thisEnabledTypesUploadConfig == null) {
                if (thatEnabledTypesUploadConfig != null) {
                    return false;
                }
            } else if (!thisEnabledTypesUploadConfig.equals(thatEnabledTypesUploadConfig)) {
                return false;
            }
        }
        Boolean thisUploadRawDataOnFeedback = this.uploadRawDataOnFeedback;
        Boolean thatUploadRawDataOnFeedback = that.uploadRawDataOnFeedback;
        if (thisUploadRawDataOnFeedback != thatUploadRawDataOnFeedback) {
            if (thisUploadRawDataOnFeedback == null) {
                if (thatUploadRawDataOnFeedback != null) {
                    return false;
                }
            } else if (!thisUploadRawDataOnFeedback.equals(thatUploadRawDataOnFeedback)) {
                return false;
            }
        }
        List<DebugDataTypeUploadConfig> thisEnabledDebugDataTypesUploadConfig = this.enabledDebugDataTypesUploadConfig;
        List<DebugDataTypeUploadConfig> thatEnabledDebugDataTypesUploadConfig = that.enabledDebugDataTypesUploadConfig;
        if (thisEnabledDebugDataTypesUploadConfig != thatEnabledDebugDataTypesUploadConfig) {
            if (thisEnabledDebugDataTypesUploadConfig == null) {
                if (thatEnabledDebugDataTypesUploadConfig != null) {
                    return false;
                }
            } else if (!thisEnabledDebugDataTypesUploadConfig.equals(thatEnabledDebugDataTypesUploadConfig)) {
                return false;
            }
        }
        EventDataUploadConfig thisEventDataUploadConfig = this.eventDataUploadConfig;
        EventDataUploadConfig thatEventDataUploadConfig = that.eventDataUploadConfig;
        if (thisEventDataUploadConfig != thatEventDataUploadConfig) {
            if (thisEventDataUploadConfig == null) {
                if (thatEventDataUploadConfig != null) {
                    return false;
                }
            } else if (!thisEventDataUploadConfig.equals(thatEventDataUploadConfig)) {
                return false;
            }
        }
        Boolean thisShouldUploadTripSummarySensorJoin = this.shouldUploadTripSummarySensorJoin;
        Boolean thatShouldUploadTripSummarySensorJoin = that.shouldUploadTripSummarySensorJoin;
        if (thisShouldUploadTripSummarySensorJoin != thatShouldUploadTripSummarySensorJoin) {
            if (thisShouldUploadTripSummarySensorJoin == null) {
                if (thatShouldUploadTripSummarySensorJoin != null) {
                    return false;
                }
            } else if (!thisShouldUploadTripSummarySensorJoin.equals(thatShouldUploadTripSummarySensorJoin)) {
                return false;
            }
        }
        CombinedSensorDataUploadConfig thisCombinedSensorDataUploadConfig = this.combinedSensorDataUploadConfig;
        CombinedSensorDataUploadConfig thatCombinedSensorDataUploadConfig = that.combinedSensorDataUploadConfig;
        // The last field decides the result directly instead of falling through, so reaching this
        // point means the twelve earlier fields all matched.
        if (thisCombinedSensorDataUploadConfig == thatCombinedSensorDataUploadConfig) {
            return true;
        }
        if (thisCombinedSensorDataUploadConfig == null) {
            if (thatCombinedSensorDataUploadConfig == null) {
                return true;
            }
        } else if (thisCombinedSensorDataUploadConfig.equals(thatCombinedSensorDataUploadConfig)) {
            return true;
        }
        return false;
    }

    /**
     * Mixes in every field that equals compares, so equal structs get equal codes; each step XORs
     * in one field's hash and then multiplies, letting int overflow wrap, which makes the result
     * depend on field order.
     */
    public final int hashCode() {
        // FNV-style hash over all fields, starting value and multiplier as the generated code uses them
        int code = 16777619;
        // A null field contributes 0, which matches equals treating two nulls as equal.
        code ^= this.enabledTypes == null ? 0 : this.enabledTypes.hashCode();
        code *= -2128831035;
        code ^= this.uploadAtEndOfTrip == null ? 0 : this.uploadAtEndOfTrip.hashCode();
        code *= -2128831035;
        code ^= this.uploadFrequencyMinutes == null ? 0 : this.uploadFrequencyMinutes.hashCode();
        code *= -2128831035;
        code ^= this.summaryOnly == null ? 0 : this.summaryOnly.hashCode();
        code *= -2128831035;
        code ^= this.fullUploadOnAccident == null ? 0 : this.fullUploadOnAccident.hashCode();
        code *= -2128831035;
        code ^= this.uploadOnlyOnWifi == null ? 0 : this.uploadOnlyOnWifi.hashCode();
        code *= -2128831035;
        code ^= this.enabledTypesConfig == null ? 0 : this.enabledTypesConfig.hashCode();
        code *= -2128831035;
        code ^= this.enabledTypesUploadConfig == null ? 0 : this.enabledTypesUploadConfig.hashCode();
        code *= -2128831035;
        code ^= this.uploadRawDataOnFeedback == null ? 0 : this.uploadRawDataOnFeedback.hashCode();
        code *= -2128831035;
        code ^= this.enabledDebugDataTypesUploadConfig == null ? 0 : this.enabledDebugDataTypesUploadConfig.hashCode();
        code *= -2128831035;
        code ^= this.eventDataUploadConfig == null ? 0 : this.eventDataUploadConfig.hashCode();
        code *= -2128831035;
        code ^= this.shouldUploadTripSummarySensorJoin == null ? 0 : this.shouldUploadTripSummarySensorJoin.hashCode();
        code *= -2128831035;
        code ^= this.combinedSensorDataUploadConfig == null ? 0 : this.combinedSensorDataUploadConfig.hashCode();
        code *= -2128831035;
        return code;
    }

    /**
     * Labels each value with its wire field name rather than the Java field name; collections and
     * nested structs print through their own toString.
     */
    public final String toString() {
        return "UploadSdkConfig{enabled_types=" + this.enabledTypes + ", upload_at_end_of_trip=" + this.uploadAtEndOfTrip + ", upload_frequency_minutes=" + this.uploadFrequencyMinutes + ", summary_only=" + this.summaryOnly + ", full_upload_on_accident=" + this.fullUploadOnAccident + ", upload_only_on_wifi=" + this.uploadOnlyOnWifi + ", enabled_types_config=" + this.enabledTypesConfig + ", enabled_types_upload_config=" + this.enabledTypesUploadConfig + ", upload_raw_data_on_feedback=" + this.uploadRawDataOnFeedback + ", enabled_debug_data_types_upload_config=" + this.enabledDebugDataTypesUploadConfig + ", event_data_upload_config=" + this.eventDataUploadConfig + ", should_upload_trip_summary_sensor_join=" + this.shouldUploadTripSummarySensorJoin + ", combined_sensor_data_upload_config=" + this.combinedSensorDataUploadConfig + "}";
    }

    /**
     * Delegates to ADAPTER.write, which emits the whole struct including its closing STOP marker,
     * so the caller only supplies the protocol.
     */
    public final void write(com.microsoft.thrifty.protocol.Protocol protocol) throws java.io.IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Takes each builder value by reference; Boolean, Integer and nested struct values are stored
     * as they are, while the collections are wrapped below.
     */
    private UploadSdkConfig(UploadSdkConfigBuilder builder) {
        // Collections.unmodifiableList returns a read-only view backed by the builder's list, so
        // users of this struct cannot add or remove elements, but later changes to that same list
        // object show through here.
        this.enabledTypes = builder.enabledTypes == null ? null : java.util.Collections.unmodifiableList(builder.enabledTypes);
        this.uploadAtEndOfTrip = builder.uploadAtEndOfTrip;
        this.uploadFrequencyMinutes = builder.uploadFrequencyMinutes;
        this.summaryOnly = builder.summaryOnly;
        this.fullUploadOnAccident = builder.fullUploadOnAccident;
        this.uploadOnlyOnWifi = builder.uploadOnlyOnWifi;
        this.enabledTypesConfig = builder.enabledTypesConfig == null ? null : java.util.Collections.unmodifiableMap(builder.enabledTypesConfig);
        this.enabledTypesUploadConfig = builder.enabledTypesUploadConfig == null ? null : java.util.Collections.unmodifiableList(builder.enabledTypesUploadConfig);
        this.uploadRawDataOnFeedback = builder.uploadRawDataOnFeedback;
        this.enabledDebugDataTypesUploadConfig = builder.enabledDebugDataTypesUploadConfig == null ? null : java.util.Collections.unmodifiableList(builder.enabledDebugDataTypesUploadConfig);
        this.eventDataUploadConfig = builder.eventDataUploadConfig;
        this.shouldUploadTripSummarySensorJoin = builder.shouldUploadTripSummarySensorJoin;
        this.combinedSensorDataUploadConfig = builder.combinedSensorDataUploadConfig;
    }

    /**
     * Decodes by field id and encodes by field name, id and type; it holds no state of its own, so
     * all progress lives in the protocol and in the builder passed to read.
     */
    static final class UploadSdkConfigAdapter implements com.microsoft.thrifty.Adapter<UploadSdkConfig, UploadSdkConfigBuilder> {
        private UploadSdkConfigAdapter() {
        }

        /**
         * Reads one struct into the given builder and returns its build(); the builder is not
         * reset first, so values already set, including defaults, stay for fields absent from the
         * stream. For example, a stream holding only field 3 with value 15 yields
         * uploadAtEndOfTrip TRUE, uploadFrequencyMinutes 15 and enabledTypes null.
         */
        public final UploadSdkConfig read(com.microsoft.thrifty.protocol.Protocol protocol, UploadSdkConfigBuilder builder) throws java.io.IOException {
            protocol.readStructBegin();
            // The loop ends by returning at the STOP marker; a field that appears twice is read
            // twice, and the later value replaces the earlier one in the builder.
            while (true) {
                com.microsoft.thrifty.protocol.FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    protocol.readStructEnd();
                    return builder.build();
                }
                // Dispatches on the numeric field id, so field names in the stream are ignored and
                // fields may arrive in any order.
                switch (field.fieldId) {
                    case 1:
                        // A field whose wire type differs from the expected one is skipped whole,
                        // so the stream stays aligned on the next header and the builder keeps its
                        // previous value, often a default.
                        if (field.typeId != TType.LIST) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            // The list header's element count both sizes the ArrayList and bounds
                            // the loop; a count of 0 yields an empty list, not null.
                            com.microsoft.thrifty.protocol.ListMetadata listMetadata = protocol.readListBegin();
                            ArrayList enabledTypes = new ArrayList(listMetadata.size);
                            for (int i = 0; i < listMetadata.size; i++) {
                                // An unknown wire value is dropped, so the list holds no nulls.
                                DataType dataType = DataType.findByValue(protocol.readI32());
                                if (dataType != null) {
                                    enabledTypes.add(dataType);
                                }
                            }
                            protocol.readListEnd();
                            // The setter stores this list itself; the constructor later wraps it
                            // in a read-only view.
                            builder.setEnabledTypes(enabledTypes);
                            break;
                        }
                    case 2:
                        if (field.typeId != TType.BOOL) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            // Boolean.valueOf returns the shared TRUE or FALSE constants, so
                            // boxing the decoded flag allocates nothing.
                            builder.setUploadAtEndOfTrip(Boolean.valueOf(protocol.readBool()));
                            break;
                        }
                    case 3:
                        if (field.typeId != TType.I32) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            builder.setUploadFrequencyMinutes(Integer.valueOf(protocol.readI32()));
                            break;
                        }
                    case 4:
                        if (field.typeId != TType.BOOL) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            builder.setSummaryOnly(Boolean.valueOf(protocol.readBool()));
                            break;
                        }
                    case 5:
                        if (field.typeId != TType.BOOL) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            builder.setFullUploadOnAccident(Boolean.valueOf(protocol.readBool()));
                            break;
                        }
                    case 6:
                        if (field.typeId != TType.BOOL) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            builder.setUploadOnlyOnWifi(Boolean.valueOf(protocol.readBool()));
                            break;
                        }
                    case 7:
                        if (field.typeId != TType.MAP) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            // Each map entry is an I32 key followed by a DataTypeUploadConfig
                            // struct, which is decoded inline with its own field loop rather than
                            // through a nested adapter.
                            com.microsoft.thrifty.protocol.MapMetadata mapMetadata = protocol.readMapBegin();
                            HashMap typeConfigs = new HashMap(mapMetadata.size);
                            for (int i = 0; i < mapMetadata.size; i++) {
                                // The key is converted before the value struct is read because the
                                // stream carries it first; the key is not filtered here, and if
                                // two entries give the same key, the HashMap keeps the later
                                // value.
                                DataType dataType = DataType.findByValue(protocol.readI32());
                                DataTypeUploadConfig.DataTypeUploadConfigBuilder dataTypeUploadConfigBuilder = new DataTypeUploadConfig.DataTypeUploadConfigBuilder();
                                // This inner loop mirrors the outer one: it reads fields until
                                // STOP, skips mismatched types and unknown ids, and then builds
                                // the value.
                                protocol.readStructBegin();
                                while (true) {
                                    com.microsoft.thrifty.protocol.FieldMetadata configField = protocol.readFieldBegin();
                                    if (configField.typeId != TType.STOP) {
                                        switch (configField.fieldId) {
                                            case 1:
                                                if (configField.typeId != TType.BOOL) {
                                                    com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, configField.typeId);
                                                    break;
                                                } else {
                                                    dataTypeUploadConfigBuilder.setOnlyOnWifi(Boolean.valueOf(protocol.readBool()));
                                                    break;
                                                }
                                            case 2:
                                                if (configField.typeId != TType.BOOL) {
                                                    com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, configField.typeId);
                                                    break;
                                                } else {
                                                    dataTypeUploadConfigBuilder.setOnlyWhenCharging(Boolean.valueOf(protocol.readBool()));
                                                    break;
                                                }
                                            case 3:
                                                if (configField.typeId != TType.BOOL) {
                                                    com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, configField.typeId);
                                                    break;
                                                } else {
                                                    dataTypeUploadConfigBuilder.setOnlyOnDebugUpload(Boolean.valueOf(protocol.readBool()));
                                                    break;
                                                }
                                            case 4:
                                                if (configField.typeId != TType.I32) {
                                                    com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, configField.typeId);
                                                    break;
                                                } else {
                                                    // An unrecognized code leaves the value's dataType
                                                    // unset instead of storing null, and the field has
                                                    // still been consumed, so decoding goes on.
                                                    DataType configDataType = DataType.findByValue(protocol.readI32());
                                                    if (configDataType != null) {
                                                        dataTypeUploadConfigBuilder.setDataType(configDataType);
                                                        break;
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            default:
                                                com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, configField.typeId);
                                                break;
                                        }
                                        // Runs after every non-STOP field, skipped ones included,
                                        // to close the header opened by readFieldBegin; each break
                                        // above leaves only the switch, not the while loop.
                                        protocol.readFieldEnd();
                                    } else {
                                        protocol.readStructEnd();
                                        // The value is built only after its STOP marker, so it
                                        // reflects every field of that entry; the break then
                                        // leaves the inner while loop and moves on to the next map
                                        // entry.
                                        typeConfigs.put(dataType, new DataTypeUploadConfig(dataTypeUploadConfigBuilder));
                                        break;
                                    }
                                }
                            }
                            protocol.readMapEnd();
                            builder.setEnabledTypesConfig(typeConfigs);
                            break;
                        }
                    case 8:
                        if (field.typeId != TType.LIST) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            com.microsoft.thrifty.protocol.ListMetadata listMetadata = protocol.readListBegin();
                            // Same element struct as field 7, but kept as a list, so order and
                            // duplicates are preserved and no key is involved.
                            ArrayList uploadConfigs = new ArrayList(listMetadata.size);
                            for (int i = 0; i < listMetadata.size; i++) {
                                DataTypeUploadConfig.DataTypeUploadConfigBuilder dataTypeUploadConfigBuilder = new DataTypeUploadConfig.DataTypeUploadConfigBuilder();
                                protocol.readStructBegin();
                                while (true) {
                                    com.microsoft.thrifty.protocol.FieldMetadata configField = protocol.readFieldBegin();
                                    if (configField.typeId != TType.STOP) {
                                        switch (configField.fieldId) {
                                            case 1:
                                                if (configField.typeId != TType.BOOL) {
                                                    com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, configField.typeId);
                                                    break;
                                                } else {
                                                    dataTypeUploadConfigBuilder.setOnlyOnWifi(Boolean.valueOf(protocol.readBool()));
                                                    break;
                                                }
                                            case 2:
                                                if (configField.typeId != TType.BOOL) {
                                                    com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, configField.typeId);
                                                    break;
                                                } else {
                                                    dataTypeUploadConfigBuilder.setOnlyWhenCharging(Boolean.valueOf(protocol.readBool()));
                                                    break;
                                                }
                                            case 3:
                                                if (configField.typeId != TType.BOOL) {
                                                    com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, configField.typeId);
                                                    break;
                                                } else {
                                                    dataTypeUploadConfigBuilder.setOnlyOnDebugUpload(Boolean.valueOf(protocol.readBool()));
                                                    break;
                                                }
                                            case 4:
                                                if (configField.typeId != TType.I32) {
                                                    com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, configField.typeId);
                                                    break;
                                                } else {
                                                    DataType configDataType = DataType.findByValue(protocol.readI32());
                                                    if (configDataType != null) {
                                                        dataTypeUploadConfigBuilder.setDataType(configDataType);
                                                        break;
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            default:
                                                com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, configField.typeId);
                                                break;
                                        }
                                        protocol.readFieldEnd();
                                    } else {
                                        protocol.readStructEnd();
                                        // Elements are appended in wire order; an element with no
                                        // recognized fields still becomes a DataTypeUploadConfig,
                                        // built from a fresh builder with nothing set.
                                        uploadConfigs.add(new DataTypeUploadConfig(dataTypeUploadConfigBuilder));
                                        break;
                                    }
                                }
                            }
                            protocol.readListEnd();
                            builder.setEnabledTypesUploadConfig(uploadConfigs);
                            break;
                        }
                    case 9:
                        if (field.typeId != TType.BOOL) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            builder.setUploadRawDataOnFeedback(Boolean.valueOf(protocol.readBool()));
                            break;
                        }
                    case 10:
                        if (field.typeId != TType.LIST) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            com.microsoft.thrifty.protocol.ListMetadata listMetadata = protocol.readListBegin();
                            ArrayList debugUploadConfigs = new ArrayList(listMetadata.size);
                            for (int i = 0; i < listMetadata.size; i++) {
                                // Each element is a struct whose only recognized member is field
                                // 1, a string; every other field id is skipped.
                                DebugDataTypeUploadConfig.DebugDataTypeUploadConfigBuilder debugDataTypeUploadConfigBuilder = new DebugDataTypeUploadConfig.DebugDataTypeUploadConfigBuilder();
                                protocol.readStructBegin();
                                while (true) {
                                    com.microsoft.thrifty.protocol.FieldMetadata debugConfigField = protocol.readFieldBegin();
                                    if (debugConfigField.typeId != TType.STOP) {
                                        switch (debugConfigField.fieldId) {
                                            case 1:
                                                if (debugConfigField.typeId != TType.STRING) {
                                                    com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, debugConfigField.typeId);
                                                    break;
                                                } else {
                                                    // The string is stored as read, with no check
                                                    // against any set of known names.
                                                    debugDataTypeUploadConfigBuilder.setDebugDataType(protocol.readString());
                                                    break;
                                                }
                                            default:
                                                com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, debugConfigField.typeId);
                                                break;
                                        }
                                        protocol.readFieldEnd();
                                    } else {
                                        protocol.readStructEnd();
                                        debugUploadConfigs.add(new DebugDataTypeUploadConfig(debugDataTypeUploadConfigBuilder));
                                        break;
                                    }
                                }
                            }
                            protocol.readListEnd();
                            builder.setEnabledDebugDataTypesUploadConfig(debugUploadConfigs);
                            break;
                        }
                    case 11:
                        if (field.typeId != TType.STRUCT) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            // Unlike the other nested structs, this one is decoded by
                            // EventDataUploadConfig's own adapter from a fresh builder, and the
                            // returned value is stored in this builder.
                            builder.setEventDataUploadConfig(EventDataUploadConfig.ADAPTER.read(protocol, new EventDataUploadConfig.EventDataUploadConfigBuilder()));
                            break;
                        }
                    case 12:
                        if (field.typeId != TType.BOOL) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            builder.setShouldUploadTripSummarySensorJoin(Boolean.valueOf(protocol.readBool()));
                            break;
                        }
                    case 13:
                        if (field.typeId != TType.STRUCT) {
                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        } else {
                            // A single nested struct decoded inline; its only recognized member is
                            // field 1, a boolean.
                            CombinedSensorDataUploadConfig.CombinedSensorDataUploadConfigBuilder combinedSensorDataUploadConfigBuilder = new CombinedSensorDataUploadConfig.CombinedSensorDataUploadConfigBuilder();
                            protocol.readStructBegin();
                            while (true) {
                                com.microsoft.thrifty.protocol.FieldMetadata combinedConfigField = protocol.readFieldBegin();
                                if (combinedConfigField.typeId != TType.STOP) {
                                    switch (combinedConfigField.fieldId) {
                                        case 1:
                                            if (combinedConfigField.typeId != TType.BOOL) {
                                                com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, combinedConfigField.typeId);
                                                break;
                                            } else {
                                                combinedSensorDataUploadConfigBuilder.setEnableHybridUpload(Boolean.valueOf(protocol.readBool()));
                                                break;
                                            }
                                        default:
                                            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, combinedConfigField.typeId);
                                            break;
                                    }
                                    protocol.readFieldEnd();
                                } else {
                                    protocol.readStructEnd();
                                    // The nested value replaces any earlier field 13 only once its
                                    // STOP has been read; a struct without field 1 still produces
                                    // a non-null config.
                                    builder.setCombinedSensorDataUploadConfig(new CombinedSensorDataUploadConfig(combinedSensorDataUploadConfigBuilder));
                                    break;
                                }
                            }
                            // Leaves the outer switch; the break above ended only the inner while
                            // loop, so without this one control would fall into the default case
                            // and skip again past data that belongs to the next field.
                            break;
                        }
                    // Ids this reader does not know are skipped by their wire type, so a stream
                    // carrying extra fields still decodes.
                    default:
                        com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                // Closes every top-level field header, whether the field was decoded or skipped.
                protocol.readFieldEnd();
            }
        }

        /**
         * Writes fields in id order, each only when non-null, then writeFieldStop and
         * writeStructEnd; a field set to null is absent from the stream and reads back as the
         * builder default, not null. For example, a struct with summaryOnly null is read back with
         * summaryOnly FALSE.
         */
        public final void write(com.microsoft.thrifty.protocol.Protocol protocol, UploadSdkConfig struct) throws java.io.IOException {
            protocol.writeStructBegin("UploadSdkConfig");
            if (struct.enabledTypes != null) {
                protocol.writeFieldBegin("enabled_types", 1, TType.LIST);
                // The list header declares I32 elements and their count up front, so the size must
                // match the number of writeI32 calls that follow.
                protocol.writeListBegin(TType.I32, struct.enabledTypes.size());
                for (DataType dataType : struct.enabledTypes) {
                    // Each element is dereferenced for its code, so the list must not contain
                    // null; lists produced by read never do.
                    protocol.writeI32(dataType.value);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.uploadAtEndOfTrip != null) {
                protocol.writeFieldBegin("upload_at_end_of_trip", 2, TType.BOOL);
                BoolWriter.writeBool(struct.uploadAtEndOfTrip, protocol);
            }
            if (struct.uploadFrequencyMinutes != null) {
                protocol.writeFieldBegin("upload_frequency_minutes", 3, TType.I32);
                // The Integer is unboxed only inside the null check above, so a missing frequency
                // is left out rather than failing.
                protocol.writeI32(struct.uploadFrequencyMinutes.intValue());
                protocol.writeFieldEnd();
            }
            if (struct.summaryOnly != null) {
                protocol.writeFieldBegin("summary_only", 4, TType.BOOL);
                BoolWriter.writeBool(struct.summaryOnly, protocol);
            }
            if (struct.fullUploadOnAccident != null) {
                protocol.writeFieldBegin("full_upload_on_accident", 5, TType.BOOL);
                BoolWriter.writeBool(struct.fullUploadOnAccident, protocol);
            }
            if (struct.uploadOnlyOnWifi != null) {
                protocol.writeFieldBegin("upload_only_on_wifi", 6, TType.BOOL);
                BoolWriter.writeBool(struct.uploadOnlyOnWifi, protocol);
            }
            if (struct.enabledTypesConfig != null) {
                protocol.writeFieldBegin("enabled_types_config", 7, TType.MAP);
                // Declares I32 keys, STRUCT values and the entry count; entries follow the map's
                // iteration order, which the reader does not depend on.
                protocol.writeMapBegin(TType.I32, TType.STRUCT, struct.enabledTypesConfig.size());
                for (Map.Entry<DataType, DataTypeUploadConfig> entry : struct.enabledTypesConfig.entrySet()) {
                    DataType dataType = entry.getKey();
                    DataTypeUploadConfig dataTypeUploadConfig = entry.getValue();
                    // Each key is dereferenced for its code, so keys must be non-null; the key is
                    // written bare, before its value struct.
                    protocol.writeI32(dataType.value);
                    protocol.writeStructBegin("DataTypeUploadConfig");
                    // Inside the value struct, field 4 is written before fields 1 to 3; the reader
                    // dispatches on id, so this order does not affect decoding.
                    if (dataTypeUploadConfig.dataType != null) {
                        protocol.writeFieldBegin("dataType", 4, TType.I32);
                        protocol.writeI32(dataTypeUploadConfig.dataType.value);
                        protocol.writeFieldEnd();
                    }
                    if (dataTypeUploadConfig.onlyOnWifi != null) {
                        protocol.writeFieldBegin("only_on_wifi", 1, TType.BOOL);
                        BoolWriter.writeBool(dataTypeUploadConfig.onlyOnWifi, protocol);
                    }
                    if (dataTypeUploadConfig.onlyWhenCharging != null) {
                        protocol.writeFieldBegin("only_when_charging", 2, TType.BOOL);
                        BoolWriter.writeBool(dataTypeUploadConfig.onlyWhenCharging, protocol);
                    }
                    if (dataTypeUploadConfig.onlyOnDebugUpload != null) {
                        protocol.writeFieldBegin("only_on_debug_upload", 3, TType.BOOL);
                        BoolWriter.writeBool(dataTypeUploadConfig.onlyOnDebugUpload, protocol);
                    }
                    // Every nested struct needs its own STOP marker, because the reader's inner
                    // loop breaks only on STOP.
                    protocol.writeFieldStop();
                    protocol.writeStructEnd();
                }
                protocol.writeMapEnd();
                protocol.writeFieldEnd();
            }
            if (struct.enabledTypesUploadConfig != null) {
                protocol.writeFieldBegin("enabled_types_upload_config", 8, TType.LIST);
                // Same element encoding as the map values of field 7, but without keys, and
                // elements keep list order.
                protocol.writeListBegin(TType.STRUCT, struct.enabledTypesUploadConfig.size());
                for (DataTypeUploadConfig dataTypeUploadConfig : struct.enabledTypesUploadConfig) {
                    protocol.writeStructBegin("DataTypeUploadConfig");
                    if (dataTypeUploadConfig.dataType != null) {
                        protocol.writeFieldBegin("dataType", 4, TType.I32);
                        protocol.writeI32(dataTypeUploadConfig.dataType.value);
                        protocol.writeFieldEnd();
                    }
                    if (dataTypeUploadConfig.onlyOnWifi != null) {
                        protocol.writeFieldBegin("only_on_wifi", 1, TType.BOOL);
                        BoolWriter.writeBool(dataTypeUploadConfig.onlyOnWifi, protocol);
                    }
                    if (dataTypeUploadConfig.onlyWhenCharging != null) {
                        protocol.writeFieldBegin("only_when_charging", 2, TType.BOOL);
                        BoolWriter.writeBool(dataTypeUploadConfig.onlyWhenCharging, protocol);
                    }
                    if (dataTypeUploadConfig.onlyOnDebugUpload != null) {
                        protocol.writeFieldBegin("only_on_debug_upload", 3, TType.BOOL);
                        BoolWriter.writeBool(dataTypeUploadConfig.onlyOnDebugUpload, protocol);
                    }
                    protocol.writeFieldStop();
                    protocol.writeStructEnd();
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.uploadRawDataOnFeedback != null) {
                protocol.writeFieldBegin("upload_raw_data_on_feedback", 9, TType.BOOL);
                BoolWriter.writeBool(struct.uploadRawDataOnFeedback, protocol);
            }
            if (struct.enabledDebugDataTypesUploadConfig != null) {
                protocol.writeFieldBegin("enabled_debug_data_types_upload_config", 10, TType.LIST);
                protocol.writeListBegin(TType.STRUCT, struct.enabledDebugDataTypesUploadConfig.size());
                for (DebugDataTypeUploadConfig debugDataTypeUploadConfig : struct.enabledDebugDataTypesUploadConfig) {
                    protocol.writeStructBegin("DebugDataTypeUploadConfig");
                    // A null debug type name yields an empty nested struct, which read turns back
                    // into an element with no name set.
                    if (debugDataTypeUploadConfig.debugDataType != null) {
                        protocol.writeFieldBegin("debug_data_type", 1, TType.STRING);
                        protocol.writeString(debugDataTypeUploadConfig.debugDataType);
                        protocol.writeFieldEnd();
                    }
                    protocol.writeFieldStop();
                    protocol.writeStructEnd();
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.eventDataUploadConfig != null) {
                protocol.writeFieldBegin("event_data_upload_config", 11, TType.STRUCT);
                // The body goes through EventDataUploadConfig.ADAPTER, matching how read decodes
                // field 11, while the field header and writeFieldEnd stay here.
                EventDataUploadConfig.ADAPTER.write(protocol, struct.eventDataUploadConfig);
                protocol.writeFieldEnd();
            }
            if (struct.shouldUploadTripSummarySensorJoin != null) {
                protocol.writeFieldBegin("should_upload_trip_summary_sensor_join", 12, TType.BOOL);
                BoolWriter.writeBool(struct.shouldUploadTripSummarySensorJoin, protocol);
            }
            if (struct.combinedSensorDataUploadConfig != null) {
                // The nested struct is written inline with its own begin, stop and end calls,
                // mirroring the inline parse in read, before the outer field is closed.
                protocol.writeFieldBegin("combined_sensor_data_upload_config", 13, TType.STRUCT);
                CombinedSensorDataUploadConfig combinedConfig = struct.combinedSensorDataUploadConfig;
                protocol.writeStructBegin("CombinedSensorDataUploadConfig");
                if (combinedConfig.enableHybridUpload != null) {
                    protocol.writeFieldBegin("enable_hybrid_upload", 1, TType.BOOL);
                    BoolWriter.writeBool(combinedConfig.enableHybridUpload, protocol);
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
                protocol.writeFieldEnd();
            }
            // The closing STOP is what lets read's loop return; it is written even when every
            // field is null, so an all-null struct encodes as an empty struct.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        /**
         * Starts from a fresh builder, so fields absent from the stream take the builder's
         * defaults rather than null.
         */
        public final UploadSdkConfig read(com.microsoft.thrifty.protocol.Protocol protocol) throws java.io.IOException {
            return read(protocol, new UploadSdkConfigBuilder());
        }
    }

    /**
     * A mutable staging object; setters return this for chaining and accept null, which clears a
     * field so that write omits it. build() may be called more than once, and each struct it
     * produces shares the builder's current collections.
     */
    public static final class UploadSdkConfigBuilder implements StructBuilder<UploadSdkConfig> {
        private List<DataType> enabledTypes;
        private Map<DataType, DataTypeUploadConfig> enabledTypesConfig;
        private List<DataTypeUploadConfig> enabledTypesUploadConfig;
        private List<DebugDataTypeUploadConfig> enabledDebugDataTypesUploadConfig;
        private EventDataUploadConfig eventDataUploadConfig;
        private Boolean shouldUploadTripSummarySensorJoin;
        private CombinedSensorDataUploadConfig combinedSensorDataUploadConfig;
        /**
         * Defaults that apply when a field is never set: uploadAtEndOfTrip TRUE,
         * uploadFrequencyMinutes 60, and FALSE for summaryOnly, fullUploadOnAccident,
         * uploadOnlyOnWifi and uploadRawDataOnFeedback; collections, nested structs and
         * shouldUploadTripSummarySensorJoin start as null.
         */
        private Boolean uploadAtEndOfTrip = Boolean.TRUE;
        private Integer uploadFrequencyMinutes = 60;
        private Boolean summaryOnly = Boolean.FALSE;
        private Boolean fullUploadOnAccident = Boolean.FALSE;
        private Boolean uploadOnlyOnWifi = Boolean.FALSE;
        private Boolean uploadRawDataOnFeedback = Boolean.FALSE;

        /**
         * Stores the caller's list reference without copying, so later changes to that list also
         * reach any struct built from this builder through its read-only view.
         */
        public final UploadSdkConfigBuilder setEnabledTypes(List<DataType> list) {
            this.enabledTypes = list;
            return this;
        }

        public final UploadSdkConfigBuilder setUploadAtEndOfTrip(Boolean bool) {
            this.uploadAtEndOfTrip = bool;
            return this;
        }

        public final UploadSdkConfigBuilder setUploadFrequencyMinutes(Integer num) {
            this.uploadFrequencyMinutes = num;
            return this;
        }

        public final UploadSdkConfigBuilder setSummaryOnly(Boolean bool) {
            this.summaryOnly = bool;
            return this;
        }

        public final UploadSdkConfigBuilder setFullUploadOnAccident(Boolean bool) {
            this.fullUploadOnAccident = bool;
            return this;
        }

        public final UploadSdkConfigBuilder setUploadOnlyOnWifi(Boolean bool) {
            this.uploadOnlyOnWifi = bool;
            return this;
        }

        /**
         * The map is kept by reference like the lists; its keys must be non-null for write, which
         * reads each key's code.
         */
        public final UploadSdkConfigBuilder setEnabledTypesConfig(Map<DataType, DataTypeUploadConfig> map) {
            this.enabledTypesConfig = map;
            return this;
        }

        public final UploadSdkConfigBuilder setEnabledTypesUploadConfig(List<DataTypeUploadConfig> list) {
            this.enabledTypesUploadConfig = list;
            return this;
        }

        public final UploadSdkConfigBuilder setUploadRawDataOnFeedback(Boolean bool) {
            this.uploadRawDataOnFeedback = bool;
            return this;
        }

        public final UploadSdkConfigBuilder setEnabledDebugDataTypesUploadConfig(List<DebugDataTypeUploadConfig> list) {
            this.enabledDebugDataTypesUploadConfig = list;
            return this;
        }

        public final UploadSdkConfigBuilder setEventDataUploadConfig(EventDataUploadConfig eventDataUploadConfig) {
            this.eventDataUploadConfig = eventDataUploadConfig;
            return this;
        }

        public final UploadSdkConfigBuilder setShouldUploadTripSummarySensorJoin(Boolean bool) {
            this.shouldUploadTripSummarySensorJoin = bool;
            return this;
        }

        public final UploadSdkConfigBuilder setCombinedSensorDataUploadConfig(CombinedSensorDataUploadConfig combinedSensorDataUploadConfig) {
            this.combinedSensorDataUploadConfig = combinedSensorDataUploadConfig;
            return this;
        }

        /**
         * Restores the same values as the field initializers, so both must change together when a
         * default changes; collections are set to null rather than cleared, so structs built
         * earlier keep their contents.
         */
        public final void reset() {
            this.enabledTypes = null;
            this.uploadAtEndOfTrip = Boolean.TRUE;
            this.uploadFrequencyMinutes = 60;
            this.summaryOnly = Boolean.FALSE;
            this.fullUploadOnAccident = Boolean.FALSE;
            this.uploadOnlyOnWifi = Boolean.FALSE;
            this.enabledTypesConfig = null;
            this.enabledTypesUploadConfig = null;
            this.uploadRawDataOnFeedback = Boolean.FALSE;
            this.enabledDebugDataTypesUploadConfig = null;
            this.eventDataUploadConfig = null;
            this.shouldUploadTripSummarySensorJoin = null;
            this.combinedSensorDataUploadConfig = null;
        }

        /**
         * Each call creates a new struct from the current builder state; no field is required, so
         * an untouched builder yields a struct of defaults and nulls.
         */
        public final UploadSdkConfig build() {
            return new UploadSdkConfig(this);
        }
    }
}
