/*
 * Immutable Thrift struct carrying one optional string, debugDataType, with a nested adapter that
 * reads and writes it through a Thrifty Protocol. A builder collects the value before the struct
 * is constructed. Decoding goes protocol, then adapter read, then builder, then build(). Encoding
 * goes from write(protocol) to ADAPTER.write. The string travels as field id 1 of type STRING, and
 * a null value is simply left off the wire.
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

public final class DebugDataTypeUploadConfig implements Struct {
public static final Adapter<DebugDataTypeUploadConfig, DebugDataTypeUploadConfigBuilder> ADAPTER = new DebugDataTypeUploadConfigAdapter();

/**
 * Null when field 1 was absent from the input or never set on the builder.
 */
public final String debugDataType;

@Override
public final boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DebugDataTypeUploadConfig)) return false;
    DebugDataTypeUploadConfig that = (DebugDataTypeUploadConfig) other;
    // Two nulls count as equal; otherwise String.equals decides.
    return  (this.debugDataType == that.debugDataType || (this.debugDataType != null && this.debugDataType.equals(that.debugDataType)));
}

@Override
public final int hashCode() {
    // Starts from 16777619, XORs in the field's hash (0 for null) and multiplies by 0x811C9DC5;
    // int overflow simply wraps.
    int hashCode = 16777619;
    hashCode ^= (debugDataType == null) ? 0 : this.debugDataType.hashCode();
    hashCode *= 0x811C9DC5;
    return hashCode;
}

@Override
public final String toString() {
    StringBuilder builder = Strings.startBuilder("DebugDataTypeUploadConfig{");
    builder.append("debug_data_type=").append(debugDataType);
    return builder.append("}").toString();
}

@Override
public final void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
}

/**
 * Package-private, so outside code goes through the builder or the adapter.
 */
DebugDataTypeUploadConfig(DebugDataTypeUploadConfigBuilder builder) {
    this.debugDataType = builder.debugDataType;
}

private static final class DebugDataTypeUploadConfigAdapter implements Adapter<DebugDataTypeUploadConfig, DebugDataTypeUploadConfigBuilder> {
    @Override
    public final DebugDataTypeUploadConfig read(Protocol protocol) throws IOException {
        return read(protocol, new DebugDataTypeUploadConfigBuilder());
    }

    @Override
    public final DebugDataTypeUploadConfig read(Protocol protocol, DebugDataTypeUploadConfigBuilder builder) throws IOException {
        protocol.readStructBegin();
        while (true) {
            FieldMetadata field = protocol.readFieldBegin();
            if (field.typeId == TType.STOP) {
                break;
            }

            switch (field.fieldId) {
                case 1:
                    if (field.typeId == TType.STRING) {
                        String value = protocol.readString();
                        builder.setDebugDataType(value);
                    } else {
                        // Field 1 with an unexpected type is skipped rather than failing, which
                        // keeps the stream position correct.
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                default:
                    // Unknown field ids are skipped, so data carrying other fields still decodes.
                    ProtocolUtil.skip(protocol, field.typeId);
                    break;
            }
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();

        return builder.build();
    }

    @Override
    public final void write(Protocol protocol, DebugDataTypeUploadConfig struct) throws IOException {
        protocol.writeStructBegin("DebugDataTypeUploadConfig");
        if (struct.debugDataType != null) {
            protocol.writeFieldBegin("debug_data_type", 1, TType.STRING);
            protocol.writeString(struct.debugDataType);
            protocol.writeFieldEnd();
        }
        // The stop marker ends the struct; the reader's loop depends on it to exit.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}

public static final class DebugDataTypeUploadConfigBuilder implements StructBuilder<DebugDataTypeUploadConfig> {
    private String debugDataType;

    public DebugDataTypeUploadConfigBuilder setDebugDataType(String value) {
        this.debugDataType = value;
        return  this;
    }

    @Override
    public void reset() {
        this.debugDataType = null;
    }

    @Override
    public DebugDataTypeUploadConfig build() {
        return new DebugDataTypeUploadConfig(this);
    }
}
}
