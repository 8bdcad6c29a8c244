package com.gallevo.sdk.internal;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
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
     * Thrift adapter used by write and for reading this struct.
     */
    public static final Adapter<EnabledEventDetector, EnabledEventDetectorBuilder> ADAPTER = new EnabledEventDetectorAdapter();

    /**
     * Two detectors are equal when all four fields are equal, with null equal only to null.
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
        String str = this.eventDetectorId;
        String str2 = detector.eventDetectorId;
        if (str != str2 && (str == null || !str.equals(str2))) {
            return false;
        }
        InternalEventType apiClient = this.eventType;
        InternalEventType apiClient2 = detector.eventType;
        if (apiClient != apiClient2 && (apiClient == null || !apiClient.equals(apiClient2))) {
            return false;
        }
        Boolean bool = this.isProd;
        Boolean bool2 = detector.isProd;
        if (bool != bool2 && (bool == null || !bool.equals(bool2))) {
            return false;
        }
        String str3 = this.config;
        String str4 = detector.config;
        if (str3 != str4) {
            if (str3 != null && str3.equals(str4)) {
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

    /**
     * Folds each field into the hash with an FNV-style xor and multiply; a null field contributes
     * 0.
     */
    @Override
    public int hashCode() {
        int hashCode = 0x1000193;
        String str = this.eventDetectorId;
        int i2 = 0;
        int hashCode2 = (hashCode ^ (str == null ? 0 : str.hashCode())) * -2128831035;
        InternalEventType apiClient = this.eventType;
        int hashCode3 = (hashCode2 ^ (apiClient == null ? 0 : apiClient.hashCode())) * -2128831035;
        Boolean bool = this.isProd;
        int hashCode4 = (hashCode3 ^ (bool == null ? 0 : bool.hashCode())) * -2128831035;
        String str2 = this.config;
        if (str2 != null) {
            i2 = str2.hashCode();
        }
        return (hashCode4 ^ i2) * -2128831035;
    }

    @Override
    public String toString() {
        return "EnabledEventDetector{event_detector_id=" + this.eventDetectorId + ", event_type=" + this.eventType + ", is_prod=" + this.isProd + ", config=" + this.config + "}";
    }

    @Override
    public void write(Protocol arg) throws IOException {
        ADAPTER.write(arg, this);
    }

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
         * Writes only fields that are set, using Thrift type ids 11 for string, 8 for i32 and 2
         * for bool.
         */
        public void write(Protocol protocol, EnabledEventDetector enabledEventDetector) throws IOException {
            protocol.writeStructBegin("EnabledEventDetector");
            if (enabledEventDetector.eventDetectorId != null) {
                protocol.writeFieldBegin("event_detector_id", 1, (byte) 11);
                protocol.writeString(enabledEventDetector.eventDetectorId);
                protocol.writeFieldEnd();
            }
            if (enabledEventDetector.eventType != null) {
                protocol.writeFieldBegin("event_type", 2, (byte) 8);
                protocol.writeI32(enabledEventDetector.eventType.value);
                protocol.writeFieldEnd();
            }
            // The is_prod field has no writeFieldEnd call here, unlike the other fields.
            if (enabledEventDetector.isProd != null) {
                protocol.writeFieldBegin("is_prod", 3, (byte) 2);
                BoolWriter.writeBool(enabledEventDetector.isProd, protocol);
            }
            if (enabledEventDetector.config != null) {
                protocol.writeFieldBegin("config", 4, (byte) 11);
                protocol.writeString(enabledEventDetector.config);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        /**
         * Reads fields until the stop marker, which has type id 0, then builds the struct.
         */
        public EnabledEventDetector read(Protocol protocol, EnabledEventDetectorBuilder enabledEventDetectorBuilder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata readFieldBegin = protocol.readFieldBegin();
                byte b = readFieldBegin.typeId;
                if (b == 0) {
                    protocol.readStructEnd();
                    return enabledEventDetectorBuilder.build();
                }
                // A field whose id is unknown or whose type does not match is skipped, so older
                // and newer layouts still parse.
                switch (readFieldBegin.fieldId) {
                    case 1:
                        if (b == 11) {
                            enabledEventDetectorBuilder.setEventDetectorId(protocol.readString());
                            break;
                        } else {
                            ProtocolUtil.skip(protocol, b);
                            break;
                        }
                    case 2:
                        if (b == 8) {
                            // An event type code that does not map to an InternalEventType value leaves
                            // eventType unset.
                            InternalEventType apiClient = InternalEventType.findByValue(protocol.readI32());
                            if (apiClient != null) {
                                enabledEventDetectorBuilder.setEventType(apiClient);
                                break;
                            } else {
                                break;
                            }
                        } else {
                            ProtocolUtil.skip(protocol, b);
                            break;
                        }
                    case 3:
                        if (b == 2) {
                            enabledEventDetectorBuilder.setProd(Boolean.valueOf(protocol.readBool()));
                            break;
                        } else {
                            ProtocolUtil.skip(protocol, b);
                            break;
                        }
                    case 4:
                        if (b == 11) {
                            enabledEventDetectorBuilder.setConfig(protocol.readString());
                            break;
                        } else {
                            ProtocolUtil.skip(protocol, b);
                            break;
                        }
                    default:
                        ProtocolUtil.skip(protocol, b);
                        break;
                }
                protocol.readFieldEnd();
            }
        }
    }

    /**
     * Builder class for {@link EnabledEventDetector}.
     */
    public static final class EnabledEventDetectorBuilder implements StructBuilder<EnabledEventDetector> {
        private String eventDetectorId;
        private InternalEventType eventType;
        private Boolean isProd;
        private String config;

        public EnabledEventDetectorBuilder() {}

        /**
         * Clears all fields so the builder can be reused.
         */
        @Override
        public void reset() {
            this.eventDetectorId = null;
            this.eventType = null;
            this.isProd = null;
            this.config = null;
        }

        public EnabledEventDetectorBuilder setEventDetectorId(String eventDetectorId) {
            this.eventDetectorId = eventDetectorId;
            return this;
        }

        public EnabledEventDetectorBuilder setEventType(InternalEventType apiClient) {
            this.eventType = apiClient;
            return this;
        }

        public EnabledEventDetectorBuilder setProd(Boolean bool) {
            this.isProd = bool;
            return this;
        }

        public EnabledEventDetectorBuilder setConfig(String str) {
            this.config = str;
            return this;
        }

        @Override // com.microsoft.thrifty.StructBuilder
        public EnabledEventDetector build() {
            return new EnabledEventDetector(this);
        }
    }
}
