/*
 * Defines a Thrift struct with nine numbered fields, a builder that enforces its four required
 * fields, and an adapter that moves it to and from a Thrift Protocol. Instances are created only
 * through DataBuilder.build(), which rejects a builder missing versionId, dataType, driverId or
 * payload. The adapter writes fields in id order, and the five optional ones only when non-null.
 * Reading fills a builder field by field until the stop marker, then calls build(). equals,
 * hashCode and toString cover all nine fields.
 */
package com.gallevo.sdk.internal;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

import okio.ByteString;

/**
 * Immutable value. Its constructor is private and only build() calls it, so the four required
 * fields are non-null in every instance.
 */
public final class DataRecord implements Struct {
    /**
     * Shared adapter with no per-call state. Both write(Protocol) and callers that read records
     * use it.
     */
    public static final Adapter<DataRecord, DataBuilder> ADAPTER = new DataAdapter();

    /**
     * versionId, dataType, driverId and payload are required; the fields from dataVersionId on may
     * be null.
     */
    public final Short versionId;

    public final DataType dataType;

    public final String driverId;

    public final ByteString payload;

    public final Short dataVersionId;

    public final DevicePlatform clientType;

    public final String applicationId;

    public final String userId;

    public final Double payloadSensedFrequency;

    /**
     * Copies the builder's values as they stand. The null checks on required fields have already
     * run in build().
     */
    private DataRecord(DataBuilder builder) {
        this.versionId = builder.versionId;
        this.dataType = builder.dataType;
        this.driverId = builder.driverId;
        this.payload = builder.payload;
        this.dataVersionId = builder.dataVersionId;
        this.clientType = builder.clientType;
        this.applicationId = builder.applicationId;
        this.userId = builder.userId;
        this.payloadSensedFrequency = builder.payloadSensedFrequency;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof DataRecord)) return false;

        DataRecord one = this;
        DataRecord another = (DataRecord) other;

        // Required fields are compared with equals directly, since build() keeps them non-null.
        // Optional fields are equal when both are null, or when the first is non-null and equals
        // the second.
        return (one.versionId == another.versionId || one.versionId.equals(another.versionId))
            && (one.dataType == another.dataType || one.dataType.equals(another.dataType))
            && (one.driverId == another.driverId || one.driverId.equals(another.driverId))
            && (one.payload == another.payload || one.payload.equals(another.payload))
            && (one.dataVersionId == another.dataVersionId || (one.dataVersionId != null && one.dataVersionId.equals(another.dataVersionId)))
            && (one.clientType == another.clientType || (one.clientType != null && one.clientType.equals(another.clientType)))
            && (one.applicationId == another.applicationId || (one.applicationId != null && one.applicationId.equals(another.applicationId)))
            && (one.userId == another.userId || (one.userId != null && one.userId.equals(another.userId)))
            && (one.payloadSensedFrequency == another.payloadSensedFrequency || (one.payloadSensedFrequency != null && one.payloadSensedFrequency.equals(another.payloadSensedFrequency)));
    }

    @Override
    public final int hashCode() {
        // For each field in declaration order, the field's hash is XORed in (0 for a null optional
        // field) and the result is multiplied by a fixed constant, with int overflow wrapping.
        // Equal records therefore hash the same.
        int hashCode = (int) 16777619;
        hashCode ^= this.versionId.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.dataType.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.driverId.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.payload.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.dataVersionId == null) ? 0 : this.dataVersionId.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.clientType == null) ? 0 : this.clientType.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.applicationId == null) ? 0 : this.applicationId.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.userId == null) ? 0 : this.userId.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.payloadSensedFrequency == null) ? 0 : this.payloadSensedFrequency.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public final String toString() {
        // Labels the output "Data". Null optional fields print as "null", and payload prints
        // through ByteString's own toString.
        return new StringBuilder("Data")
            .append("{")
            .append("versionId=").append(this.versionId)
            .append(", ").append("dataType=").append(this.dataType)
            .append(", ").append("driverId=").append(this.driverId)
            .append(", ").append("payload=").append(this.payload)
            .append(", ").append("dataVersionId=").append(this.dataVersionId)
            .append(", ").append("clientType=").append(this.clientType)
            .append(", ").append("applicationId=").append(this.applicationId)
            .append(", ").append("userId=").append(this.userId)
            .append(", ").append("payloadSensedFrequency=").append(this.payloadSensedFrequency)
            .append("}")
            .toString();
    }

    @Override
    public final void write(Protocol protocol) throws IOException {
        // Delegates so that the wire layout is defined in one place, the adapter.
        ADAPTER.write(protocol, this);
    }

    /**
     * Converts between DataRecord and the wire form. The field ids and types here must match on
     * both write and read.
     */
    private static final class DataAdapter implements Adapter<DataRecord, DataBuilder> {
        @Override
        public final void write(Protocol protocol, DataRecord struct) throws IOException {
            // Fields 1 to 4 are written unconditionally. They are unboxed or dereferenced
            // directly, which relies on build() having guaranteed they are non-null.
            protocol.writeStructBegin("Data");
            protocol.writeFieldBegin("versionId", 1, TType.I16);
            protocol.writeI16(struct.versionId);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("dataType", 2, TType.I32);
            protocol.writeI32(struct.dataType.value);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("driverId", 3, TType.STRING);
            protocol.writeString(struct.driverId);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("payload", 4, TType.STRING);
            protocol.writeBinary(struct.payload);
            protocol.writeFieldEnd();
            // Optional fields are left off the wire entirely when null, so a reader sees them as
            // absent rather than as empty.
            if (struct.dataVersionId != null) {
                protocol.writeFieldBegin("dataVersionId", 5, TType.I16);
                // writes the value and closes the field
                ShortWriter.writeShort(struct.dataVersionId, protocol);
            }
            if (struct.clientType != null) {
                protocol.writeFieldBegin("clientType", 6, TType.I32);
                protocol.writeI32(struct.clientType.value);
                protocol.writeFieldEnd();
            }
            if (struct.applicationId != null) {
                protocol.writeFieldBegin("applicationId", 7, TType.STRING);
                protocol.writeString(struct.applicationId);
                protocol.writeFieldEnd();
            }
            if (struct.userId != null) {
                protocol.writeFieldBegin("userId", 8, TType.STRING);
                protocol.writeString(struct.userId);
                protocol.writeFieldEnd();
            }
            if (struct.payloadSensedFrequency != null) {
                protocol.writeFieldBegin("payloadSensedFrequency", 9, TType.DOUBLE);
                protocol.writeDouble(struct.payloadSensedFrequency);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the field list. The read loop depends on it to know where the
            // struct ends.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public final DataRecord read(Protocol protocol) throws IOException {
            // Starts from an empty builder, so any field absent from the input stays null. The
            // required ones then make build() throw.
            return read(protocol, new DataBuilder());
        }

        @Override
        public final DataRecord read(Protocol protocol, DataBuilder builder) throws IOException {
            // When a caller passes its own builder, values already in it survive for fields the
            // input lacks. Reusing a builder needs reset() first.
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // STOP ends the loop before any switch runs. No field id is read for it.
                if (field.typeId == TType.STOP) {
                    break;
                }
                // Dispatches on field id. A known id arriving with an unexpected type is skipped
                // rather than read, which keeps the stream aligned for the next field. If an id
                // repeats, its later value overwrites the earlier one.
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.I16) {
                            builder.setVersionId(protocol.readI16());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.I32) {
                            int value = protocol.readI32();
                            DataType temp_dataType = DataType.findByValue(value);
                            // An unrecognised dataType value fails the whole read, because the
                            // field is required and has no value to fall back on.
                            if (temp_dataType == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type ZDRDataType: " + value);
                            }
                            builder.setDataType(temp_dataType);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.STRING) {
                            builder.setDriverId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.STRING) {
                            builder.setPayload(protocol.readBinary());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 5:
                        if (field.typeId == TType.I16) {
                            builder.setDataVersionId(protocol.readI16());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 6:
                        if (field.typeId == TType.I32) {
                            int value = protocol.readI32();
                            DevicePlatform temp_clientType = DevicePlatform.findByValue(value);
                            // An unrecognised clientType value is dropped without error. The field
                            // is optional, so clientType keeps whatever the builder already held,
                            // null for a fresh builder.
                            if (temp_clientType != null) {
                                builder.setClientType(temp_clientType);
                            }
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 7:
                        if (field.typeId == TType.STRING) {
                            builder.setApplicationId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 8:
                        if (field.typeId == TType.STRING) {
                            builder.setUserId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 9:
                        if (field.typeId == TType.DOUBLE) {
                            builder.setPayloadSensedFrequency(protocol.readDouble());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Ids outside 1 to 9 are skipped, so input carrying extra fields still
                    // decodes.
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                // Called for every non-stop field, whether it was read or skipped.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if any required field never arrived with its expected
            // type.
            return builder.build();
        }
    }

    /**
     * Mutable and reusable. Required setters reject null at once, and build() checks that all four
     * were set.
     */
    public static final class DataBuilder implements StructBuilder<DataRecord> {
        private Short versionId;

        private DataType dataType;

        private String driverId;

        private ByteString payload;

        private Short dataVersionId;

        private DevicePlatform clientType;

        private String applicationId;

        private String userId;

        private Double payloadSensedFrequency;

        public DataBuilder() {
        }

        /**
         * Clears every field, including the required ones, so the builder must be filled again
         * before build().
         */
        @Override
        public final void reset() {
            this.versionId = null;
            this.dataType = null;
            this.driverId = null;
            this.payload = null;
            this.dataVersionId = null;
            this.clientType = null;
            this.applicationId = null;
            this.userId = null;
            this.payloadSensedFrequency = null;
        }

        /**
         * Required setters throw NullPointerException on null. A required field cannot be unset
         * except through reset().
         */
        public final DataBuilder setVersionId(Short versionId) {
            if (versionId == null) {
                throw new NullPointerException("Required field 'versionId' cannot be null");
            }
            this.versionId = versionId;
            return this;
        }

        public final DataBuilder setDataType(DataType dataType) {
            if (dataType == null) {
                throw new NullPointerException("Required field 'dataType' cannot be null");
            }
            this.dataType = dataType;
            return this;
        }

        public final DataBuilder setDriverId(String driverId) {
            if (driverId == null) {
                throw new NullPointerException("Required field 'driverId' cannot be null");
            }
            this.driverId = driverId;
            return this;
        }

        public final DataBuilder setPayload(ByteString payload) {
            if (payload == null) {
                throw new NullPointerException("Required field 'payload' cannot be null");
            }
            this.payload = payload;
            return this;
        }

        /**
         * Optional setters accept null, which clears the field so that write omits it.
         */
        public final DataBuilder setDataVersionId(Short dataVersionId) {
            this.dataVersionId = dataVersionId;
            return this;
        }

        public final DataBuilder setClientType(DevicePlatform clientType) {
            this.clientType = clientType;
            return this;
        }

        public final DataBuilder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public final DataBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public final DataBuilder setPayloadSensedFrequency(Double payloadSensedFrequency) {
            this.payloadSensedFrequency = payloadSensedFrequency;
            return this;
        }

        /**
         * Checks the required fields in declaration order and reports only the first one missing.
         */
        @Override
        public final DataRecord build() {
            if (this.versionId == null) {
                throw new IllegalStateException("Required field 'versionId' is missing");
            }
            if (this.dataType == null) {
                throw new IllegalStateException("Required field 'dataType' is missing");
            }
            if (this.driverId == null) {
                throw new IllegalStateException("Required field 'driverId' is missing");
            }
            if (this.payload == null) {
                throw new IllegalStateException("Required field 'payload' is missing");
            }
            return new DataRecord(this);
        }
    }
}
