/*
 * Immutable Thrift struct holding two optional lists: DataTypeUploadConfig entries as field 1 and
 * string ids as field 2. The nested adapter decodes from a Thrifty Protocol into a builder and
 * encodes back. It handles each DataTypeUploadConfig element inline rather than through a separate
 * adapter. The builder collects the lists, and the private constructor wraps them read-only.
 * Absent fields stay null on both sides: read leaves them unset and write omits them.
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

public final class EventDataUploadConfig implements Struct {
public static final Adapter<EventDataUploadConfig, EventDataUploadConfigBuilder> ADAPTER = new EventDataUploadConfigAdapter();

/**
 * Read-only view over the builder's list, or null when field 1 was absent.
 */
public final List<DataTypeUploadConfig> enabledUploadTypes;

/**
 * Read-only view over the builder's list, or null when field 2 was absent.
 */
public final List<String> eventDetectorIds;

@Override
public final boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof EventDataUploadConfig)) return false;
    EventDataUploadConfig that = (EventDataUploadConfig) other;
    // Lists compare element by element through List.equals; two nulls count as equal.
    return  (this.enabledUploadTypes == that.enabledUploadTypes || (this.enabledUploadTypes != null && this.enabledUploadTypes.equals(that.enabledUploadTypes))) &&
            (this.eventDetectorIds == that.eventDetectorIds || (this.eventDetectorIds != null && this.eventDetectorIds.equals(that.eventDetectorIds)));
}

@Override
public final int hashCode() {
    // Seeds with 16777619, then for each field in declaration order XORs its hash (0 for null) and
    // multiplies by 0x811C9DC5. Because of the fixed order, swapping the contents of the two lists
    // changes the result.
    int hashCode = 16777619;
    hashCode ^= (enabledUploadTypes == null) ? 0 : this.enabledUploadTypes.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (eventDetectorIds == null) ? 0 : this.eventDetectorIds.hashCode();
    hashCode *= 0x811C9DC5;
    return hashCode;
}

@Override
public final String toString() {
    StringBuilder builder = Strings.startBuilder("EventDataUploadConfig{");
    builder.append("enabled_upload_types=").append(enabledUploadTypes);
    builder.append(", event_detector_ids=").append(eventDetectorIds);
    return builder.append("}").toString();
}

@Override
public final void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
}

private EventDataUploadConfig(EventDataUploadConfigBuilder builder) {
    // Collections.unmodifiableList wraps the builder's list without copying, so any later change
    // to that list shows through the struct; callers keep lists passed to the builder unchanged
    // after build().
    this.enabledUploadTypes = builder.enabledUploadTypes == null ? null : Collections.unmodifiableList(builder.enabledUploadTypes);
    this.eventDetectorIds = builder.eventDetectorIds == null ? null : Collections.unmodifiableList(builder.eventDetectorIds);
}

/**
 * Stateless; the single ADAPTER instance serves all reads and writes.
 */
static final class EventDataUploadConfigAdapter implements Adapter<EventDataUploadConfig, EventDataUploadConfigBuilder> {
    @Override
    public final EventDataUploadConfig read(Protocol protocol) throws IOException {
        return read(protocol, new EventDataUploadConfigBuilder());
    }

    @Override
    public final EventDataUploadConfig read(Protocol protocol, EventDataUploadConfigBuilder builder) throws IOException {
        protocol.readStructBegin();
        while (true) {
            FieldMetadata field = protocol.readFieldBegin();
            if (field.typeId == TType.STOP) {
                break;
            }

            switch (field.fieldId) {
                case 1:
                    if (field.typeId == TType.LIST) {
                        ListMetadata listMetadata = protocol.readListBegin();
                        // Presized from the declared list length; a size of 0 yields an empty,
                        // non-null list.
                        List<DataTypeUploadConfig> value = new ArrayList<>(listMetadata.size);
                        for (int i = 0; i < listMetadata.size; i++) {
                            // Each element is a DataTypeUploadConfig struct read field by field.
                            DataTypeUploadConfig.DataTypeUploadConfigBuilder elemBuilder = new DataTypeUploadConfig.DataTypeUploadConfigBuilder();
                            // Element field ids 1 to 3 are booleans and 4 is an I32 enum code;
                            // wrong types and unknown ids are skipped as in the outer struct.
                            protocol.readStructBegin();
                            while (true) {
                                FieldMetadata elemField = protocol.readFieldBegin();
                                if (elemField.typeId == TType.STOP) {
                                    break;
                                }

                                switch (elemField.fieldId) {
                                    case 1:
                                        if (elemField.typeId == TType.BOOL) {
                                            elemBuilder.setOnlyOnWifi(protocol.readBool());
                                        } else {
                                            ProtocolUtil.skip(protocol, elemField.typeId);
                                        }
                                        break;
                                    case 2:
                                        if (elemField.typeId == TType.BOOL) {
                                            elemBuilder.setOnlyWhenCharging(protocol.readBool());
                                        } else {
                                            ProtocolUtil.skip(protocol, elemField.typeId);
                                        }
                                        break;
                                    case 3:
                                        if (elemField.typeId == TType.BOOL) {
                                            elemBuilder.setOnlyOnDebugUpload(Boolean.valueOf(protocol.readBool()));
                                        } else {
                                            ProtocolUtil.skip(protocol, elemField.typeId);
                                        }
                                        break;
                                    case 4:
                                        if (elemField.typeId == TType.I32) {
                                            // When findByValue returns null for the wire integer,
                                            // the element's dataType is left unset rather than
                                            // failing the read.
                                            DataType dataType = DataType.findByValue(protocol.readI32());
                                            if (dataType != null) {
                                                elemBuilder.setDataType(dataType);
                                            }
                                        } else {
                                            ProtocolUtil.skip(protocol, elemField.typeId);
                                        }
                                        break;
                                    default:
                                        ProtocolUtil.skip(protocol, elemField.typeId);
                                        break;
                                }
                                protocol.readFieldEnd();
                            }
                            protocol.readStructEnd();
                            // Each element gets a fresh builder, so no values carry over from one
                            // element to the next.
                            DataTypeUploadConfig elem0 = new DataTypeUploadConfig(elemBuilder);
                            value.add(elem0);
                        }
                        // Reached after exactly listMetadata.size elements; the whole list is then
                        // stored on the builder at once.
                        protocol.readListEnd();
                        builder.setEnabledUploadTypes(value);
                    } else {
                        // A field 1 that is not a LIST is skipped entirely, leaving
                        // enabledUploadTypes unset.
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                case 2:
                    if (field.typeId == TType.LIST) {
                        ListMetadata listMetadata = protocol.readListBegin();
                        List<String> value = new ArrayList<>(listMetadata.size);
                        // Example: a list header of size 3 reads three strings in order, producing
                        // a three-element list.
                        for (int i = 0; i < listMetadata.size; i++) {
                            String elem1 = protocol.readString();
                            value.add(elem1);
                        }
                        protocol.readListEnd();
                        builder.setEventDetectorIds(value);
                    } else {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                default:
                    // Ids other than 1 and 2 are skipped, which keeps the reader aligned on data
                    // with extra fields.
                    ProtocolUtil.skip(protocol, field.typeId);
                    break;
            }
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();

        return builder.build();
    }

    @Override
    public final void write(Protocol protocol, EventDataUploadConfig struct) throws IOException {
        protocol.writeStructBegin("EventDataUploadConfig");
        if (struct.enabledUploadTypes != null) {
            protocol.writeFieldBegin("enabled_upload_types", 1, TType.LIST);
            // The declared element type and the size() count must agree with the loop below,
            // because the reader uses the count to know how many elements follow.
            protocol.writeListBegin(TType.STRUCT, struct.enabledUploadTypes.size());
            for (DataTypeUploadConfig _item : struct.enabledUploadTypes) {
                protocol.writeStructBegin("DataTypeUploadConfig");
                // Field 4 is written before 1 to 3; the reader dispatches by id, so order does not
                // matter. The enum's numeric value goes on the wire.
                if (_item.dataType != null) {
                    protocol.writeFieldBegin("dataType", 4, TType.I32);
                    protocol.writeI32(_item.dataType.value);
                    protocol.writeFieldEnd();
                }
                if (_item.onlyOnWifi != null) {
                    protocol.writeFieldBegin("only_on_wifi", 1, TType.BOOL);
                    protocol.writeBool(_item.onlyOnWifi);
                    protocol.writeFieldEnd();
                }
                if (_item.onlyWhenCharging != null) {
                    protocol.writeFieldBegin("only_when_charging", 2, TType.BOOL);
                    protocol.writeBool(_item.onlyWhenCharging);
                    protocol.writeFieldEnd();
                }
                if (_item.onlyOnDebugUpload != null) {
                    protocol.writeFieldBegin("only_on_debug_upload", 3, TType.BOOL);
                    protocol.writeBool(_item.onlyOnDebugUpload);
                    protocol.writeFieldEnd();
                }
                // Each element needs its own stop marker so the element loop in read ends.
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        if (struct.eventDetectorIds != null) {
            protocol.writeFieldBegin("event_detector_ids", 2, TType.LIST);
            // Element type STRING matches the reader's readString loop.
            protocol.writeListBegin(TType.STRING, struct.eventDetectorIds.size());
            for (String _item : struct.eventDetectorIds) {
                protocol.writeString(_item);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

    /**
     * Private constructor: ADAPTER is the only instance.
     */
    private EventDataUploadConfigAdapter() {}
}

/**
 * Mutable collector used by the adapter during read and by callers building a struct; reset()
 * returns it to its starting state for reuse.
 */
public static final class EventDataUploadConfigBuilder implements StructBuilder<EventDataUploadConfig> {
    private List<DataTypeUploadConfig> enabledUploadTypes;

    private List<String> eventDetectorIds;

    /**
     * Stores the list reference as given; build() wraps that same list.
     */
    public EventDataUploadConfigBuilder setEnabledUploadTypes(List<DataTypeUploadConfig> value) {
        this.enabledUploadTypes = value;
        return  this;
    }

    public EventDataUploadConfigBuilder setEventDetectorIds(List<String> value) {
        this.eventDetectorIds = value;
        return  this;
    }

    @Override
    public void reset() {
        // Both lists return to null, the state a fresh builder starts in.
        this.enabledUploadTypes = null;
        this.eventDetectorIds = null;
    }

    @Override
    public EventDataUploadConfig build() {
        return new EventDataUploadConfig(this);
    }
}
}
