/*
 * Holds a trip start detector identifier as an immutable Thrift struct with one optional string
 * field. Instances come from TripStartDetectorBuilder.build, either directly or through
 * ADAPTER.read, and ADAPTER.write encodes them as field 1.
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
 * Thrift representation of driving detector.
 */
public final class TripStartDetector implements Struct {

    public final String detectorId;

    TripStartDetector(TripStartDetectorBuilder builder) {
        this.detectorId = builder.detectorId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (!(o instanceof TripStartDetector)) {
            return false;
        }
        TripStartDetector other = (TripStartDetector) o;

        // Null-safe: two null identifiers are equal, and otherwise String.equals decides.
        return (this.detectorId == other.detectorId || (this.detectorId != null && this.detectorId.equals(other.detectorId)));
    }

    @Override
    public int hashCode() {
        // The hash is the start value XORed with the identifier's hash (0 for null) and then
        // multiplied, wrapping on overflow.
        int hashCode = 16777619;
        hashCode ^= (this.detectorId == null ? 0 : this.detectorId.hashCode());
        hashCode *= -2128831035;

        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TripStartDetector");
        sb.append("{").append("detector_id=").append(this.detectorId).append("}");
        return sb.toString();
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final Adapter<TripStartDetector, TripStartDetectorBuilder> ADAPTER = new TripStartDetectorAdapter();

    /**
     * The adapter keeps no state, so the single ADAPTER instance serves every read and write.
     */
    private static final class TripStartDetectorAdapter implements Adapter<TripStartDetector, TripStartDetectorBuilder> {
        @Override
        public TripStartDetector read(Protocol protocol) throws IOException {
            return this.read(protocol, new TripStartDetectorBuilder());
        }

        @Override
        public TripStartDetector read(Protocol protocol, TripStartDetectorBuilder builder) throws IOException {
            // Reads fields until the STOP marker; only field 1 as a string sets the identifier,
            // and anything else is skipped so unknown fields do not break parsing.
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.STRING) {
                            builder.setDetectorId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // The builder is not reset, so a caller-supplied builder keeps its earlier identifier
            // when the stream has no field 1.
            return builder.build();
        }

        @Override
        public void write(Protocol protocol, TripStartDetector struct) throws IOException {
            protocol.writeStructBegin("TripStartDetector");
            // A null identifier is omitted, so reading it back also yields null.
            if (struct.detectorId != null) {
                protocol.writeFieldBegin("detector_id", 1, TType.STRING);
                protocol.writeString(struct.detectorId);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    public static final class TripStartDetectorBuilder implements StructBuilder<TripStartDetector> {
        private String detectorId;

        public TripStartDetectorBuilder setDetectorId(String detectorId) {
            this.detectorId = detectorId;
            return this;
        }

        @Override
        public void reset() {
            // Clears the identifier so the builder can be reused for another read.
            this.detectorId = null;
        }

        @Override
        public TripStartDetector build() {
            return new TripStartDetector(this);
        }
    }
}
