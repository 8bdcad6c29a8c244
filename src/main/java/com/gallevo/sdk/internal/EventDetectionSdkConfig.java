/*
 * Holds an immutable set of event detection settings and converts it to and from a Thrift
 * protocol. Instances come only from EventDetectionSdkConfigBuilder, filled either by callers or
 * by the adapter's read, which sets one builder field per wire field; the private constructor then
 * puts the map and list behind unmodifiable views. Writing goes through the single ADAPTER, which
 * emits the non-null fields in id order 1 to 6 and ends with a stop marker. Reading accepts fields
 * in any order, skips unknown ids and fields whose wire type does not match, parses the accident
 * and speeding sub-structs inline, and hands v3 and v4 to their own adapters.
 */
package com.gallevo.sdk.internal;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thrift struct holding the event detection settings of the SDK config.
 */
public final class EventDetectionSdkConfig implements Struct {
    /**
     * The one adapter instance for this type; the adapter's constructor is private, so no other
     * instance is made outside this class. write() delegates to it, and callers read through
     * ADAPTER.read.
     */
    public static final Adapter<EventDetectionSdkConfig, EventDetectionSdkConfigBuilder> ADAPTER = new EventDetectionSdkConfigAdapter();

    /**
     * Enabled events, keyed by event type.
     * The key is written on the wire as InternalEventType.value.
     */
    public final Map<InternalEventType, String> enabledEvents;

    /**
     * List of enabled event types
     */
    public final List<ZDREventTypeStruct> enabledEventTypes;

    /**
     * Config for accident detection and data upload
     */
    public final AccidentConfig accidentConfig;

    /**
     * Config for speeding events
     */
    public final SpeedingConfig speedingConfig;

    /**
     * Config for v3
     */
    public final V3Config v3Config;

    /**
     * Config for v4
     */
    public final CollisionDetails v4Config;

    /**
     * Takes the builder's references: the map and list are wrapped in unmodifiable views rather
     * than copied, so a caller that keeps the original collection and changes it will see the
     * change through this struct. Null stays null, meaning the field is absent and will not be
     * written. Nested config structs are shared with the builder as they are.
     */
    private EventDetectionSdkConfig(EventDetectionSdkConfigBuilder builder) {
        this.enabledEvents = builder.enabledEvents == null ? null : Collections.unmodifiableMap(builder.enabledEvents);
        this.enabledEventTypes = builder.enabledEventTypes == null ? null : Collections.unmodifiableList(builder.enabledEventTypes);
        this.accidentConfig = builder.accidentConfig;
        this.speedingConfig = builder.speedingConfig;
        this.v3Config = builder.v3Config;
        this.v4Config = builder.v4Config;
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Serialises through the shared adapter, so the wire layout is defined in one place,
        // EventDetectionSdkConfigAdapter.write.
        ADAPTER.write(protocol, this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof EventDetectionSdkConfig)) return false;
        EventDetectionSdkConfig that = (EventDetectionSdkConfig) o;
        // Compares field by field. Each term is true when both sides are the same reference,
        // including both null, or when this side is non-null and equals the other side. A null on
        // only one side makes the structs unequal, and collections compare by content through
        // their own equals.
        return (this.enabledEvents == that.enabledEvents || (this.enabledEvents != null && this.enabledEvents.equals(that.enabledEvents)))
                && (this.enabledEventTypes == that.enabledEventTypes || (this.enabledEventTypes != null && this.enabledEventTypes.equals(that.enabledEventTypes)))
                && (this.accidentConfig == that.accidentConfig || (this.accidentConfig != null && this.accidentConfig.equals(that.accidentConfig)))
                && (this.speedingConfig == that.speedingConfig || (this.speedingConfig != null && this.speedingConfig.equals(that.speedingConfig)))
                && (this.v3Config == that.v3Config || (this.v3Config != null && this.v3Config.equals(that.v3Config)))
                && (this.v4Config == that.v4Config || (this.v4Config != null && this.v4Config.equals(that.v4Config)))
                ;
    }

    @Override
    public int hashCode() {
        // Folds each field's hash into a running int, in the fixed field order: XOR with the field
        // hash, then multiply. A null field contributes 0 and int overflow wraps. Because every
        // step multiplies, swapping the values of two fields changes the result, while structs
        // that are equal under equals give equal hashes.
        int hashCode = 0x01000193;
        hashCode = (hashCode ^ (this.enabledEvents == null ? 0 : this.enabledEvents.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (this.enabledEventTypes == null ? 0 : this.enabledEventTypes.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (this.accidentConfig == null ? 0 : this.accidentConfig.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (this.speedingConfig == null ? 0 : this.speedingConfig.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (this.v3Config == null ? 0 : this.v3Config.hashCode())) * -2128831035;
        hashCode = (hashCode ^ (this.v4Config == null ? 0 : this.v4Config.hashCode())) * -2128831035;
        return hashCode;
    }

    @Override
    public String toString() {
        // Labels each field with its Thrift wire name rather than the Java field name; collections
        // and nested structs print through their own toString.
        return Strings.startBuilder("EventDetectionSdkConfig{enabled_events=").append(this.enabledEvents)
                .append(", enabled_event_types=").append(this.enabledEventTypes)
                .append(", accident_config=").append(this.accidentConfig)
                .append(", speeding_config=").append(this.speedingConfig)
                .append(", v3_config=").append(this.v3Config)
                .append(", v4_config=").append(this.v4Config)
                .append("}").toString();
    }

    /**
     * Mutable holder for the six fields before an immutable struct is made. Every field starts
     * null, and a field left null is treated as absent. The adapter fills one of these during
     * read, so the same builder serves both callers and deserialisation.
     */
    public static final class EventDetectionSdkConfigBuilder implements StructBuilder<EventDetectionSdkConfig> {
        private Map<InternalEventType, String> enabledEvents;
        private List<ZDREventTypeStruct> enabledEventTypes;
        private AccidentConfig accidentConfig;
        private SpeedingConfig speedingConfig;
        private V3Config v3Config;
        private CollisionDetails v4Config;

        @Override
        public void reset() {
            // Clears every field back to null so one builder can be reused for another struct; a
            // struct already built keeps its own references.
            this.enabledEvents = null;
            this.enabledEventTypes = null;
            this.accidentConfig = null;
            this.speedingConfig = null;
            this.v3Config = null;
            this.v4Config = null;
        }

        /**
         * Enabled events, keyed by event type.
         */
        public EventDetectionSdkConfigBuilder setEnabledEvents(Map<InternalEventType, String> __enabledEvents) {
            // Stored by reference, not copied; build wraps this same map, so changes made to it
            // afterwards are visible in the built struct.
            this.enabledEvents = __enabledEvents;
            return this;
        }

        /**
         * List of enabled event types
         */
        public EventDetectionSdkConfigBuilder setEnabledEventTypes(List<ZDREventTypeStruct> __enabledEventTypes) {
            // Also kept by reference; the built struct's unmodifiable list is a view over this
            // list.
            this.enabledEventTypes = __enabledEventTypes;
            return this;
        }

        /**
         * Config for accident detection and data upload
         */
        public EventDetectionSdkConfigBuilder setAccidentConfig(AccidentConfig __accidentConfig) {
            // The built struct shares this object rather than a copy.
            this.accidentConfig = __accidentConfig;
            return this;
        }

        /**
         * Config for speeding events
         */
        public EventDetectionSdkConfigBuilder setSpeedingConfig(SpeedingConfig __speedingConfig) {
            this.speedingConfig = __speedingConfig;
            return this;
        }

        /**
         * Config for v3
         */
        public EventDetectionSdkConfigBuilder setV3Config(V3Config __v3Config) {
            this.v3Config = __v3Config;
            return this;
        }

        /**
         * Config for v4
         */
        public EventDetectionSdkConfigBuilder setV4Config(CollisionDetails __v4Config) {
            // The v4 slot holds a CollisionDetails, which the adapter writes as field 6 through
            // CollisionDetails.ADAPTER.
            this.v4Config = __v4Config;
            return this;
        }

        @Override
        public EventDetectionSdkConfig build() {
            // Each call makes a new struct from the current builder state. Two calls give two
            // equal structs that share the same underlying map, list and nested objects.
            return new EventDetectionSdkConfig(this);
        }
    }

    /**
     * Stateless codec between EventDetectionSdkConfig and a Thrift protocol; all state lives in
     * the builder passed to read or in the struct passed to write.
     */
    static final class EventDetectionSdkConfigAdapter implements Adapter<EventDetectionSdkConfig, EventDetectionSdkConfigBuilder> {
        @Override
        public EventDetectionSdkConfig read(Protocol protocol) throws IOException {
            // Starts from an empty builder, so every field missing from the wire ends up null.
            return read(protocol, new EventDetectionSdkConfigBuilder());
        }

        @Override
        public EventDetectionSdkConfig read(Protocol protocol, EventDetectionSdkConfigBuilder builder) throws IOException {
            // Reads fields until the stop marker. The passed builder is not reset first, so with a
            // reused builder a field missing from the wire keeps whatever value the builder
            // already held. A field id that appears twice is simply set again, so its last
            // occurrence wins.
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                // Each case checks the wire type before reading. A mismatched type is skipped with
                // ProtocolUtil.skip rather than rejected, which leaves the field unset. Unknown
                // ids fall to default and are skipped the same way, so extra fields from a sender
                // do not break parsing.
                switch (field.fieldId) {
                    case 1: {
                        if (field.typeId == TType.MAP) {
                            // The key and value types declared in the map header are not checked;
                            // keys are read as i32 and values as strings.
                            final MapMetadata metadata = protocol.readMapBegin();
                            // The map is pre-sized from the length declared on the wire. Keys are
                            // stored as read, and a key value unknown to this enum is dropped; a
                            // repeated key keeps its last value.
                            final Map<InternalEventType, String> __ret = new HashMap<InternalEventType, String>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                @SuppressWarnings("BoxingBoxedValue") final InternalEventType __key = InternalEventType.findByValue(protocol.readI32());
                                // The value is read even when its key turns out unknown, which
                                // keeps the stream aligned on the next entry.
                                @SuppressWarnings("BoxingBoxedValue") final String __value = protocol.readString();
                                if (__key != null) {
                                    __ret.put(__key, __value);
                                }
                            }
                            protocol.readMapEnd();
                            builder.setEnabledEvents(__ret);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 2: {
                        if (field.typeId == TType.LIST) {
                            final ListMetadata metadata = protocol.readListBegin();
                            // Each list element is decoded inline as a ZDREventTypeStruct whose
                            // only recognised field is id 1, the event type as an i32; other ids
                            // are skipped.
                            final List<ZDREventTypeStruct> __ret = new ArrayList<ZDREventTypeStruct>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                @SuppressWarnings("BoxingBoxedValue") final ZDREventTypeStruct.ZDREventTypeStructBuilder __value = new ZDREventTypeStruct.ZDREventTypeStructBuilder();
                                protocol.readStructBegin();
                                while (true) {
                                    FieldMetadata eventTypefield = protocol.readFieldBegin();
                                    if (eventTypefield.typeId == TType.STOP) {
                                        break;
                                    }
                                    switch (eventTypefield.fieldId) {
                                        case 1: {
                                            if (eventTypefield.typeId == TType.I32) {
                                                final InternalEventType eventType = InternalEventType.findByValue(protocol.readI32());
                                                // An unknown enum value leaves eventType unset, but
                                                // the element is still appended below, so the list
                                                // keeps its declared length and may hold entries
                                                // with a null eventType.
                                                if (eventType == null) {
                                                    break; // Skip unknown enum values
                                                }
                                                __value.setEventType(eventType);
                                            } else {
                                                ProtocolUtil.skip(protocol, eventTypefield.typeId);
                                            }
                                            break;
                                        }
                                        default: {
                                            ProtocolUtil.skip(protocol, eventTypefield.typeId);
                                            break;
                                        }
                                    }
                                    // Runs after every field, including after the unknown-enum
                                    // break above, which leaves only the switch.
                                    protocol.readFieldEnd();
                                }
                                protocol.readStructEnd();
                                // The element is built from the inner builder once its struct end
                                // has been consumed.
                                __ret.add(new ZDREventTypeStruct(__value));
                            }
                            protocol.readListEnd();
                            builder.setEnabledEventTypes(__ret);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 3: {
                        if (field.typeId == TType.STRUCT) {
                            // AccidentConfig is decoded inline: ids 1 and 2 are bools, and any
                            // other id is skipped.
                            final AccidentConfig.AccidentConfigBuilder __value = new AccidentConfig.AccidentConfigBuilder();
                            protocol.readStructBegin();
                            while (true) {
                                FieldMetadata configfield = protocol.readFieldBegin();
                                if (configfield.typeId == TType.STOP) {
                                    break;
                                }
                                switch (configfield.fieldId) {
                                    case 1: {
                                        if (configfield.typeId == TType.BOOL) {
                                            final Boolean saveNearAccident = protocol.readBool();
                                            __value.setSaveNearAccident(saveNearAccident);
                                        } else {
                                            ProtocolUtil.skip(protocol, configfield.typeId);
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (configfield.typeId == TType.BOOL) {
                                            final Boolean uploadRawDataOnHighImpulseNearAccident = protocol.readBool();
                                            __value.setUploadRawDataOnHighImpulseNearAccident(uploadRawDataOnHighImpulseNearAccident);
                                        } else {
                                            ProtocolUtil.skip(protocol, configfield.typeId);
                                        }
                                        break;
                                    }
                                    default: {
                                        ProtocolUtil.skip(protocol, configfield.typeId);
                                        break;
                                    }
                                }
                                protocol.readFieldEnd();
                            }
                            protocol.readStructEnd();
                            builder.setAccidentConfig(new AccidentConfig(__value));
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 4: {
                        if (field.typeId == TType.STRUCT) {
                            // SpeedingConfig is decoded inline: id 1 is a bool, id 2 a double and
                            // id 3 an i16. A value sent with another type, for example the
                            // duration as an i32, is skipped and left unset.
                            final SpeedingConfig.Builder __value = new SpeedingConfig.Builder();
                            protocol.readStructBegin();
                            while (true) {
                                FieldMetadata configfield = protocol.readFieldBegin();
                                if (configfield.typeId == TType.STOP) {
                                    break;
                                }
                                switch (configfield.fieldId) {
                                    case 1: {
                                        if (configfield.typeId == TType.BOOL) {
                                            final Boolean usePostedSpeedLimit = protocol.readBool();
                                            __value.setUsePostedSpeedLimit(usePostedSpeedLimit);
                                        } else {
                                            ProtocolUtil.skip(protocol, configfield.typeId);
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (configfield.typeId == TType.DOUBLE) {
                                            final Double speedMarginInMps = protocol.readDouble();
                                            __value.setSpeedMarginInMps(speedMarginInMps);
                                        } else {
                                            ProtocolUtil.skip(protocol, configfield.typeId);
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (configfield.typeId == TType.I16) {
                                            final Short overspeedingDurationInSeconds = protocol.readI16();
                                            __value.setOverspeedingDurationInSeconds(overspeedingDurationInSeconds);
                                        } else {
                                            ProtocolUtil.skip(protocol, configfield.typeId);
                                        }
                                        break;
                                    }
                                    default: {
                                        ProtocolUtil.skip(protocol, configfield.typeId);
                                        break;
                                    }
                                }
                                protocol.readFieldEnd();
                            }
                            protocol.readStructEnd();
                            builder.setSpeedingConfig(new SpeedingConfig(__value));
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 5: {
                        if (field.typeId == TType.STRUCT) {
                            // The v3 and v4 structs are read by their own adapters with fresh
                            // builders. Each adapter consumes the whole nested struct, matching
                            // write, where the same adapters emit it.
                            final V3Config.V3ConfigBuilder v3Builder = new V3Config.V3ConfigBuilder();
                            builder.setV3Config(V3Config.ADAPTER.read(protocol, v3Builder));
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 6: {
                        if (field.typeId == TType.STRUCT) {
                            final CollisionDetails.CollisionDetailsBuilder v4Builder = new CollisionDetails.CollisionDetailsBuilder();
                            // Same pattern as v3: the nested adapter reads the struct, and this
                            // field then ends normally with readFieldEnd.
                            builder.setV4Config(CollisionDetails.ADAPTER.read(protocol, v4Builder));
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                    }
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Built straight from the builder, the same result as builder.build(); the builder
            // keeps the values that were read.
            return new EventDetectionSdkConfig(builder);
        }

        @Override
        public void write(Protocol protocol, EventDetectionSdkConfig struct) throws IOException {
            // Writes only non-null fields, in id order 1 to 6, each framed by field begin and end,
            // then a stop marker. An absent field therefore reads back as null.
            protocol.writeStructBegin("EventDetectionSdkConfig");
            if (struct.enabledEvents != null) {
                protocol.writeFieldBegin("enabled_events", 1, TType.MAP);
                // The header declares i32 keys, string values and the current size. Each key goes
                // out as its enum's value, the same number that findByValue maps back on read.
                protocol.writeMapBegin(TType.I32, TType.STRING, struct.enabledEvents.size());
                for (Map.Entry<InternalEventType, String> entry : struct.enabledEvents.entrySet()) {
                    protocol.writeI32(entry.getKey().value);
                    final String value = entry.getValue();
                    protocol.writeString(value);
                }
                protocol.writeMapEnd();
                protocol.writeFieldEnd();
            }
            if (struct.enabledEventTypes != null) {
                protocol.writeFieldBegin("enabled_event_types", 2, TType.LIST);
                protocol.writeListBegin(TType.STRUCT, struct.enabledEventTypes.size());
                // Each element is written as a nested struct. An element with a null eventType
                // becomes a struct holding only the stop marker, which reads back as an element
                // with no event type.
                for (ZDREventTypeStruct value : struct.enabledEventTypes) {
                    protocol.writeStructBegin("ZDREventTypeStruct");
                    if (value.eventType != null) {
                        protocol.writeFieldBegin("eventType", 1, TType.I32);
                        protocol.writeI32(value.eventType.value);
                        protocol.writeFieldEnd();
                    }
                    protocol.writeFieldStop();
                    protocol.writeStructEnd();
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.accidentConfig != null) {
                protocol.writeFieldBegin("accident_config", 3, TType.STRUCT);
                // The accident and speeding sub-structs are written inline, mirroring the inline
                // parsing in read. Each writes only its non-null fields and its own stop marker
                // before field 3 or 4 is closed.
                protocol.writeStructBegin("AccidentConfig");
                if (struct.accidentConfig.saveNearAccident != null) {
                    protocol.writeFieldBegin("save_near_accident", 1, TType.BOOL);
                    BoolWriter.writeBool(struct.accidentConfig.saveNearAccident, protocol);
                }
                if (struct.accidentConfig.uploadRawDataOnHighImpulseNearAccident != null) {
                    protocol.writeFieldBegin("upload_raw_data_on_high_impulse_near_accident", 2, TType.BOOL);
                    BoolWriter.writeBool(struct.accidentConfig.uploadRawDataOnHighImpulseNearAccident, protocol);
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
                protocol.writeFieldEnd();
            }
            if (struct.speedingConfig != null) {
                protocol.writeFieldBegin("speeding_config", 4, TType.STRUCT);
                protocol.writeStructBegin("SpeedingConfig");
                if (struct.speedingConfig.usePostedSpeedLimit != null) {
                    protocol.writeFieldBegin("use_posted_speed_limit", 1, TType.BOOL);
                    BoolWriter.writeBool(struct.speedingConfig.usePostedSpeedLimit, protocol);
                }
                if (struct.speedingConfig.speedMarginInMps != null) {
                    protocol.writeFieldBegin("speed_margin_in_mps", 2, TType.DOUBLE);
                    protocol.writeDouble(struct.speedingConfig.speedMarginInMps);
                    protocol.writeFieldEnd();
                }
                if (struct.speedingConfig.overspeedingDurationInSeconds != null) {
                    protocol.writeFieldBegin("overspeeding_duration_in_seconds", 3, TType.I16);
                    ShortWriter.writeShort(struct.speedingConfig.overspeedingDurationInSeconds, protocol);
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
                protocol.writeFieldEnd();
            }
            if (struct.v3Config != null) {
                protocol.writeFieldBegin("v3_config", 5, TType.STRUCT);
                // The nested adapter writes the whole v3 struct between this field's begin and
                // end.
                V3Config.ADAPTER.write(protocol, struct.v3Config);
                protocol.writeFieldEnd();
            }
            if (struct.v4Config != null) {
                protocol.writeFieldBegin("v4_config", 6, TType.STRUCT);
                CollisionDetails.ADAPTER.write(protocol, struct.v4Config);
                protocol.writeFieldEnd();
            }
            // Ends the outer struct; the reader's loop stops on this marker.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        private EventDetectionSdkConfigAdapter() {}
    }
}
