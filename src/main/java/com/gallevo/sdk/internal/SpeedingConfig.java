/*
 * Immutable Thrift struct holding three optional speeding settings, built through Builder and
 * serialized by the nested adapter. The adapter writes only non-null fields, under ids 1 to 3,
 * followed by a stop marker. Reading loops over fields until STOP, sets matching ids of the
 * expected type and skips the rest, so unknown or mistyped fields are ignored. Builder starts
 * usePostedSpeedLimit at FALSE, so a struct read without field 1 holds false rather than null.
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

public final class SpeedingConfig implements Struct {
    /**
     * This shared adapter instance is used by write() and by callers that read the struct.
     */
    public static final Adapter<SpeedingConfig, Builder> ADAPTER = new SpeedingConfigAdapter();

    public final Boolean usePostedSpeedLimit;

    public final Double speedMarginInMps;

    public final Short overspeedingDurationInSeconds;

    /**
     * The constructor is package-private, so instances come from Builder.build.
     */
    SpeedingConfig(Builder builder) {
        this.usePostedSpeedLimit = builder.usePostedSpeedLimit;
        this.speedMarginInMps = builder.speedMarginInMps;
        this.overspeedingDurationInSeconds = builder.overspeedingDurationInSeconds;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof SpeedingConfig)) return false;
        SpeedingConfig that = (SpeedingConfig) other;
        // Two fields match when both are null or when equals holds. Double.equals treats NaN as
        // equal to NaN and 0.0 as different from -0.0.
        return (this.usePostedSpeedLimit == that.usePostedSpeedLimit || (this.usePostedSpeedLimit != null && this.usePostedSpeedLimit.equals(that.usePostedSpeedLimit))) && (this.speedMarginInMps == that.speedMarginInMps || (this.speedMarginInMps != null && this.speedMarginInMps.equals(that.speedMarginInMps))) && (this.overspeedingDurationInSeconds == that.overspeedingDurationInSeconds || (this.overspeedingDurationInSeconds != null && this.overspeedingDurationInSeconds.equals(that.overspeedingDurationInSeconds)));
    }

    public int hashCode() {
        // For each field in order, the field's hash is XORed in and the result is multiplied by
        // the constant. A null field contributes 0.
        int hashCode = 16777619;
        hashCode ^= usePostedSpeedLimit == null ? 0 : this.usePostedSpeedLimit.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= speedMarginInMps == null ? 0 : this.speedMarginInMps.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= overspeedingDurationInSeconds == null ? 0 : this.overspeedingDurationInSeconds.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    public String toString() {
        // Prints the wire field names rather than the Java names.
        return "SpeedingConfig{" +
                "use_posted_speed_limit=" + usePostedSpeedLimit +
                ", speed_margin_in_mps=" + speedMarginInMps +
                ", overspeeding_duration_in_seconds=" + overspeedingDurationInSeconds +
                "}";
    }

    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final class Builder implements StructBuilder<SpeedingConfig> {
        private Boolean usePostedSpeedLimit;

        private Double speedMarginInMps;

        private Short overspeedingDurationInSeconds;

        public Builder() {
            // Starts at FALSE while the other two fields start at null, and reset restores these
            // same values.
            this.usePostedSpeedLimit = Boolean.FALSE;
            this.speedMarginInMps = null;
            this.overspeedingDurationInSeconds = null;
        }

        public Builder setUsePostedSpeedLimit(Boolean usePostedSpeedLimit) {
            this.usePostedSpeedLimit = usePostedSpeedLimit;
            return this;
        }

        public Builder setSpeedMarginInMps(Double speedMarginInMps) {
            this.speedMarginInMps = speedMarginInMps;
            return this;
        }

        public Builder setOverspeedingDurationInSeconds(Short overspeedingDurationInSeconds) {
            this.overspeedingDurationInSeconds = overspeedingDurationInSeconds;
            return this;
        }

        /**
         * Lets one builder be reused between reads without carrying fields over.
         */
        public void reset() {
            this.usePostedSpeedLimit = Boolean.FALSE;
            this.speedMarginInMps = null;
            this.overspeedingDurationInSeconds = null;
        }

        public SpeedingConfig build() {
            return new SpeedingConfig(this);
        }
    }

    private static final class SpeedingConfigAdapter implements Adapter<SpeedingConfig, Builder> {
        public void write(Protocol protocol, SpeedingConfig struct) throws IOException {
            protocol.writeStructBegin("SpeedingConfig");
            // A null field is left out of the output, and reading it back then gives the builder's
            // default.
            if (struct.usePostedSpeedLimit != null) {
                protocol.writeFieldBegin("use_posted_speed_limit", 1, TType.BOOL);
                protocol.writeBool(struct.usePostedSpeedLimit);
                protocol.writeFieldEnd();
            }
            if (struct.speedMarginInMps != null) {
                protocol.writeFieldBegin("speed_margin_in_mps", 2, TType.DOUBLE);
                protocol.writeDouble(struct.speedMarginInMps);
                protocol.writeFieldEnd();
            }
            if (struct.overspeedingDurationInSeconds != null) {
                protocol.writeFieldBegin("overspeeding_duration_in_seconds", 3, TType.I16);
                protocol.writeI16(struct.overspeedingDurationInSeconds);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the struct, and read's loop exits on it.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        public SpeedingConfig read(Protocol protocol) throws IOException {
            // A fresh builder means absent fields keep their defaults.
            return read(protocol,new Builder());
        }

        public SpeedingConfig read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // A type mismatch skips the value so the stream stays aligned with the
                        // next field.
                        if (field.typeId == TType.BOOL) {
                            builder.setUsePostedSpeedLimit(protocol.readBool());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.DOUBLE) {
                            builder.setSpeedMarginInMps(protocol.readDouble());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.I16) {
                            builder.setOverspeedingDurationInSeconds(protocol.readI16());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Unknown field ids are skipped, so fields added later do not break
                        // reading.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                // Called after every field, including skipped ones.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }
    }
}
