/*
 * Represents one enabled event detector setting as an immutable Thrift struct with four optional
 * fields (detector id, event type, production flag, config text), plus a builder and a
 * serialization adapter. The adapter writes only the non-null fields, under field ids 1 to 4. It
 * reads fields back into a builder until the stop marker, skipping unknown ids and mismatched
 * types. Instances are created only through the builder, so any field can be null, and equals,
 * hashCode and toString all treat a null field as a value.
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

/**
 * An enabled event detector and its config.
 */
public final class EnabledEventDetector implements Struct {
    /**
     * ID of the event detector.
     */
    public final String eventDetectorId;
    /**
     * The event type of the detector.
     */
    public final InternalEventType eventType;
    /**
     * Whether these settings are for the prod environment.
     */
    public final Boolean isProd;
    /**
     * The event detector config.
     */
    public final String config;

    /**
     * Shared, stateless adapter used by write and for decoding; read(Protocol) starts each decode
     * with a new builder.
     */
    public static final Adapter<EnabledEventDetector, EnabledEventDetectorBuilder> ADAPTER = new EnabledEventDetectorAdapter();

    /**
     * Two detectors are equal when all four fields match, where two nulls count as equal and null
     * never equals a non-null value. The class is final, so the instanceof check cannot break
     * symmetry through a subclass.
     */
    @Override
    public boolean equals(Object other) {
        boolean equal;
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof EnabledEventDetector)) {
            return false;
        }
        EnabledEventDetector detector = (EnabledEventDetector) other;
        String eventDetectorId = this.eventDetectorId;
        String otherEventDetectorId = detector.eventDetectorId;
        if (eventDetectorId != otherEventDetectorId && (eventDetectorId == null || !eventDetectorId.equals(otherEventDetectorId))) {
            return false;
        }
        InternalEventType eventType = this.eventType;
        InternalEventType otherEventType = detector.eventType;
        if (eventType != otherEventType && (eventType == null || !eventType.equals(otherEventType))) {
            return false;
        }
        Boolean isProd = this.isProd;
        Boolean otherIsProd = detector.isProd;
        if (isProd != otherIsProd && (isProd == null || !isProd.equals(otherIsProd))) {
            return false;
        }
        String config = this.config;
        String otherConfig = detector.config;
        // Same null-aware comparison as for the other fields, written with a flag: identical
        // references or equal strings give true.
        if (config != otherConfig) {
            if (config != null && config.equals(otherConfig)) {
                equal = true;
            } else {
                equal = false;
            }
            if (!equal) {
                return false;
            }
            return equal;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in declaration order. It starts from a fixed seed, then for each field
        // XORs in that field's hash (0 for null) and multiplies by a fixed constant, so the order
        // of the fields affects the result. Objects that are equal under equals get equal hashes,
        // because the same four fields are used.
        int hashCode = 0x1000193;
        String eventDetectorId = this.eventDetectorId;
        int configHash = 0;
        int hashCode2 = (hashCode ^ (eventDetectorId == null ? 0 : eventDetectorId.hashCode())) * -2128831035;
        InternalEventType eventType = this.eventType;
        int hashCode3 = (hashCode2 ^ (eventType == null ? 0 : eventType.hashCode())) * -2128831035;
        Boolean isProd = this.isProd;
        int hashCode4 = (hashCode3 ^ (isProd == null ? 0 : isProd.hashCode())) * -2128831035;
        String config = this.config;
        if (config != null) {
            configHash = config.hashCode();
        }
        return (hashCode4 ^ configHash) * -2128831035;
    }

    @Override
    public String toString() {
        // Uses the Thrift field names rather than the Java names; null fields print as null.
        return "EnabledEventDetector{event_detector_id=" + this.eventDetectorId + ", event_type=" + this.eventType + ", is_prod=" + this.isProd + ", config=" + this.config + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Copies the builder's current values, so later builder changes or a reset do not affect the
     * built instance.
     */
    private EnabledEventDetector(EnabledEventDetectorBuilder builder) {
        this.eventDetectorId = builder.eventDetectorId;
        this.eventType = builder.eventType;
        this.isProd = builder.isProd;
        this.config = builder.config;
    }

    private static final class EnabledEventDetectorAdapter implements Adapter<EnabledEventDetector, EnabledEventDetectorBuilder> {

        @Override
        public EnabledEventDetector read(Protocol protocol) throws IOException {
            return read(protocol, new EnabledEventDetectorBuilder());
        }

        /**
         * Null fields are left out of the output entirely, so a reader sees them as unset rather
         * than empty. The event type is written as its numeric value.
         */
        public void write(Protocol protocol, EnabledEventDetector enabledEventDetector) throws IOException {
            protocol.writeStructBegin("EnabledEventDetector");
            if (enabledEventDetector.eventDetectorId != null) {
                protocol.writeFieldBegin("event_detector_id", 1, TType.STRING);
                protocol.writeString(enabledEventDetector.eventDetectorId);
                protocol.writeFieldEnd();
            }
            if (enabledEventDetector.eventType != null) {
                protocol.writeFieldBegin("event_type", 2, TType.I32);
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
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        /**
         * Reads fields in any order until the STOP type, and a repeated field id overwrites the
         * earlier value in the builder. The builder passed in is filled and built at the end
         * without being reset, so values already set on it persist unless the stream overrides
         * them.
         */
        public EnabledEventDetector read(Protocol protocol, EnabledEventDetectorBuilder enabledEventDetectorBuilder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                byte typeId = field.typeId;
                if (typeId == TType.STOP) {
                    protocol.readStructEnd();
                    return enabledEventDetectorBuilder.build();
                }
                // Each known id is accepted only with its expected wire type. A mismatched type or
                // an unknown id is skipped, so fields this reader does not know do not stop
                // decoding.
                switch (field.fieldId) {
                    case 1:
                        if (typeId == TType.STRING) {
                            enabledEventDetectorBuilder.setEventDetectorId(protocol.readString());
                            break;
                        } else {
                            ProtocolUtil.skip(protocol, typeId);
                            break;
                        }
                    case 2:
                        if (typeId == TType.I32) {
                            // An event type code that does not map to an InternalEventType value leaves
                            // eventType unset.
                            InternalEventType eventType = InternalEventType.findByValue(protocol.readI32());
                            if (eventType != null) {
                                enabledEventDetectorBuilder.setEventType(eventType);
                                break;
                            } else {
                                break;
                            }
                        } else {
                            ProtocolUtil.skip(protocol, typeId);
                            break;
                        }
                    case 3:
                        if (typeId == TType.BOOL) {
                            enabledEventDetectorBuilder.setProd(Boolean.valueOf(protocol.readBool()));
                            break;
                        } else {
                            ProtocolUtil.skip(protocol, typeId);
                            break;
                        }
                    case 4:
                        if (typeId == TType.STRING) {
                            enabledEventDetectorBuilder.setConfig(protocol.readString());
                            break;
                        } else {
                            ProtocolUtil.skip(protocol, typeId);
                            break;
                        }
                    default:
                        ProtocolUtil.skip(protocol, typeId);
                        break;
                }
                // Closes each field, skipped ones included, before the next field header is read.
                protocol.readFieldEnd();
            }
        }
    }

    /**
     * Builder class for {@link EnabledEventDetector}.
     */
    public static final class EnabledEventDetectorBuilder implements StructBuilder<EnabledEventDetector> {
        /**
         * All fields start null and stay null unless set. build does no validation, so a struct
         * with no fields set is still built.
         */
        private String eventDetectorId;
        private InternalEventType eventType;
        private Boolean isProd;
        private String config;

        public EnabledEventDetectorBuilder() {}

        @Override
        public void reset() {
            this.eventDetectorId = null;
            this.eventType = null;
            this.isProd = null;
            this.config = null;
        }

        /**
         * Each setter returns the builder so calls can be chained; passing null clears the field.
         */
        public EnabledEventDetectorBuilder setEventDetectorId(String eventDetectorId) {
            this.eventDetectorId = eventDetectorId;
            return this;
        }

        public EnabledEventDetectorBuilder setEventType(InternalEventType eventType) {
            this.eventType = eventType;
            return this;
        }

        public EnabledEventDetectorBuilder setProd(Boolean isProd) {
            this.isProd = isProd;
            return this;
        }

        public EnabledEventDetectorBuilder setConfig(String config) {
            this.config = config;
            return this;
        }

        @Override // com.microsoft.thrifty.StructBuilder
        public EnabledEventDetector build() {
            return new EnabledEventDetector(this);
        }
    }
}
