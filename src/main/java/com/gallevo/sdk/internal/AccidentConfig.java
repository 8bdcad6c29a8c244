/*
 * Holds two optional Boolean flags and converts them to and from a Thrift protocol stream. Reading
 * starts from a builder whose defaults are both true, so a flag missing from the stream, or sent
 * with a non-BOOL type, ends up true rather than null. Writing emits only the flags that are
 * non-null, followed by a field stop. Instances are immutable and are created only from a builder,
 * either by the adapter while reading or by callers through build().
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

public final class AccidentConfig implements Struct {
    public static final Adapter<AccidentConfig, AccidentConfigBuilder> ADAPTER = new AccidentConfigAdapter();

    /**
     * Null is allowed here and means the field is left out when the struct is written; wire field
     * id 1.
     */
    public final Boolean saveNearAccident;

    /**
     * Same null rule as above; wire field id 2.
     */
    public final Boolean uploadRawDataOnHighImpulseNearAccident;

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not change
     * this instance.
     */
    AccidentConfig(AccidentConfigBuilder builder) {
        this.saveNearAccident = builder.saveNearAccident;
        this.uploadRawDataOnHighImpulseNearAccident = builder.uploadRawDataOnHighImpulseNearAccident;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof AccidentConfig)) return false;
        AccidentConfig that = (AccidentConfig) other;
        // Each flag matches when both references are the same (including both null) or when a
        // non-null flag equals the other, so null and false are different values.
        return (this.saveNearAccident == that.saveNearAccident ||
            (this.saveNearAccident != null &&
            this.saveNearAccident.equals(that.saveNearAccident))) &&
            (this.uploadRawDataOnHighImpulseNearAccident == that.uploadRawDataOnHighImpulseNearAccident ||
            (this.uploadRawDataOnHighImpulseNearAccident != null &&
            this.uploadRawDataOnHighImpulseNearAccident.equals(that.uploadRawDataOnHighImpulseNearAccident)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, XORs in each field's hash (0 for null) and multiplies after
        // each field, so field order changes the result; int overflow simply wraps.
        int hashCode = 16777619;
        hashCode ^= (this.saveNearAccident == null ? 0 : this.saveNearAccident.hashCode());
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.uploadRawDataOnHighImpulseNearAccident == null ? 0 : this.uploadRawDataOnHighImpulseNearAccident.hashCode());
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        // Labels use the Thrift field names rather than the Java names, and a null flag prints as
        // "null".
        return Strings.startBuilder("AccidentConfig{save_near_accident=").append(this.saveNearAccident).append(", upload_raw_data_on_high_impulse_near_accident=").append(this.uploadRawDataOnHighImpulseNearAccident).append("}").toString();
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class AccidentConfigAdapter implements Adapter<AccidentConfig, AccidentConfigBuilder> {

        @Override
        public AccidentConfig read(Protocol protocol) throws IOException {
            // A fresh builder already holds true for both flags, so an empty struct (only a STOP
            // marker) reads as {true, true}.
            return read(protocol, new AccidentConfigBuilder());
        }

        @Override
        public AccidentConfig read(Protocol protocol, AccidentConfigBuilder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // The STOP marker ends the field list; the loop has no other exit apart from an
                // exception.
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // A field with id 1 but a non-BOOL type is skipped, so the builder keeps
                        // its previous value, which is true for a fresh builder.
                        if (field.typeId == TType.BOOL) {
                            final Boolean saveNearAccident = protocol.readBool();
                            builder.setSaveNearAccident(saveNearAccident);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.BOOL) {
                            final Boolean uploadRawDataOnHighImpulseNearAccident = protocol.readBool();
                            builder.setUploadRawDataOnHighImpulseNearAccident(uploadRawDataOnHighImpulseNearAccident);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Unknown field ids are skipped, so streams carrying extra fields still read.
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // No required-field check is made, since a null flag is allowed.
            return new AccidentConfig(builder);
        }

        @Override
        public void write(Protocol protocol, AccidentConfig struct) throws IOException {
            protocol.writeStructBegin("AccidentConfig");
            // A null flag writes nothing, and a later read then brings it back as true.
            if (struct.saveNearAccident != null) {
                protocol.writeFieldBegin("save_near_accident", 1, TType.BOOL);
                BoolWriter.writeBool(struct.saveNearAccident, protocol);
            }
            if (struct.uploadRawDataOnHighImpulseNearAccident != null) {
                protocol.writeFieldBegin("upload_raw_data_on_high_impulse_near_accident", 2, TType.BOOL);
                BoolWriter.writeBool(struct.uploadRawDataOnHighImpulseNearAccident, protocol);
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    public static final class AccidentConfigBuilder implements StructBuilder<AccidentConfig> {
        private Boolean saveNearAccident;

        private Boolean uploadRawDataOnHighImpulseNearAccident;

        public AccidentConfigBuilder() {
            reset();
        }

        @Override
        public void reset() {
            // Both flags default to true; the constructor calls this, so every new builder starts
            // from these values.
            this.saveNearAccident = true;
            this.uploadRawDataOnHighImpulseNearAccident = true;
        }

        public AccidentConfigBuilder setSaveNearAccident(Boolean saveNearAccident) {
            this.saveNearAccident = saveNearAccident;
            return this;
        }

        public AccidentConfigBuilder setUploadRawDataOnHighImpulseNearAccident(Boolean uploadRawDataOnHighImpulseNearAccident) {
            this.uploadRawDataOnHighImpulseNearAccident = uploadRawDataOnHighImpulseNearAccident;
            return this;
        }

        @Override
        public AccidentConfig build() {
            // No validation is done, and the builder can be reused after building.
            return new AccidentConfig(this);
        }
    }
}
