/*
 * Immutable Thrift struct holding three optional short settings: a job frequency in minutes for
 * Android, one for iOS, and a retention value. Instances come from the nested Builder. The private
 * adapter converts them to and from a Thrift Protocol: read fills a Builder field by field and
 * then builds, and write emits only the non-null fields followed by a stop marker. equals,
 * hashCode and toString all cover the same three fields, including nulls.
 */
package com.gallevo.sdk.internal;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class HeartbeatConfig implements Struct {
    /**
     * Shared adapter that write() delegates to and that callers can use to decode a
     * HeartbeatConfig from a protocol.
     */
    public static final Adapter<HeartbeatConfig, Builder> ADAPTER = new HeartbeatConfigAdapter();

    public final Short jobFrequencyMinutesAndroid;

    public final Short jobFrequencyMinutesIos;

    /**
     * Null only when the builder's value was explicitly set to null; a decoded struct that lacked
     * field 3 holds the builder default of 15.
     */
    public final Short maxRetentionDays;

    HeartbeatConfig(Builder builder) {
        this.jobFrequencyMinutesAndroid = builder.jobFrequencyMinutesAndroid;
        this.jobFrequencyMinutesIos = builder.jobFrequencyMinutesIos;
        this.maxRetentionDays = builder.maxRetentionDays;
    }

    @Override
    public final boolean equals(Object that) {
        if (this == that) return true;
        if (that == null) return false;
        if (!(that instanceof HeartbeatConfig)) return false;
        HeartbeatConfig config = (HeartbeatConfig) that;
        // A field matches when both sides hold the same reference, which covers both being null,
        // or when equals holds, so a null field never equals a non-null one.
        return ((this.jobFrequencyMinutesAndroid == config.jobFrequencyMinutesAndroid) || (this.jobFrequencyMinutesAndroid != null && this.jobFrequencyMinutesAndroid.equals(config.jobFrequencyMinutesAndroid)))
                && ((this.jobFrequencyMinutesIos == config.jobFrequencyMinutesIos) || (this.jobFrequencyMinutesIos != null && this.jobFrequencyMinutesIos.equals(config.jobFrequencyMinutesIos)))
                && ((this.maxRetentionDays == config.maxRetentionDays) || (this.maxRetentionDays != null && this.maxRetentionDays.equals(config.maxRetentionDays)));
    }

    @Override
    public final int hashCode() {
        // Each field is folded in by an XOR followed by a multiply by a fixed odd constant, so
        // field order affects the result. A null field XORs in 0 but still gets its multiply.
        int hashCode = 16777619;
        hashCode ^= (this.jobFrequencyMinutesAndroid == null ? 0 : this.jobFrequencyMinutesAndroid.hashCode());
        hashCode *= -2128831035;
        hashCode ^= (this.jobFrequencyMinutesIos == null ? 0 : this.jobFrequencyMinutesIos.hashCode());
        hashCode *= -2128831035;
        hashCode ^= (this.maxRetentionDays == null ? 0 : this.maxRetentionDays.hashCode());
        hashCode *= -2128831035;
        return hashCode;
    }

    @Override
    public final String toString() {
        return Strings.startBuilder("HeartbeatConfig{job_frequency_minutes_android=").append(this.jobFrequencyMinutesAndroid)
                .append(", job_frequency_minutes_ios=").append(this.jobFrequencyMinutesIos)
                .append(", max_retention_days=").append(this.maxRetentionDays)
                .append("}").toString();
    }

    @Override
    public final void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class HeartbeatConfigAdapter implements Adapter<HeartbeatConfig, Builder> {
        private HeartbeatConfigAdapter() {
        }

        @Override
        public final HeartbeatConfig read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Reads fields until one with type id 0 ends the struct. Fields may arrive in any
            // order, and a repeated field id overwrites the earlier value.
            while (true) {
                FieldMetadata tag = protocol.readFieldBegin();
                if (tag.typeId == 0) {
                    break;
                }
                switch (tag.fieldId) {
                    case 1:
                        // Fields 1 to 3 are accepted only with type id 6, the id this adapter
                        // pairs with readI16 and writeShort. Any other type is skipped, so a
                        // mismatched field leaves the builder value unchanged instead of failing
                        // the read.
                        if (tag.typeId != 6) {
                            ProtocolUtil.skip(protocol, tag.typeId);
                            break;
                        } else {
                            builder.setJobFrequencyMinutesAndroid(Short.valueOf(protocol.readI16()));
                            break;
                        }
                    case 2:
                        if (tag.typeId != 6) {
                            ProtocolUtil.skip(protocol, tag.typeId);
                            break;
                        } else {
                            builder.setJobFrequencyMinutesIos(Short.valueOf(protocol.readI16()));
                            break;
                        }
                    case 3:
                        if (tag.typeId != 6) {
                            ProtocolUtil.skip(protocol, tag.typeId);
                            break;
                        } else {
                            builder.setMaxRetentionDays(Short.valueOf(protocol.readI16()));
                            break;
                        }
                    // Unknown field ids are skipped rather than rejected.
                    default:
                        ProtocolUtil.skip(protocol, tag.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return new HeartbeatConfig(builder);
        }

        @Override
        public final HeartbeatConfig read(Protocol protocol) throws IOException {
            // Starts from a fresh Builder, so absent fields come out null except maxRetentionDays,
            // which defaults to 15. For example, an empty struct decodes to android=null,
            // ios=null, retention=15.
            return read(protocol, new Builder());
        }

        @Override
        public final void write(Protocol protocol, HeartbeatConfig struct) throws IOException {
            protocol.writeStructBegin("HeartbeatConfig");
            // A null field is omitted entirely; on reading, an absent field keeps the builder's
            // value.
            if (struct.jobFrequencyMinutesAndroid != null) {
                protocol.writeFieldBegin("job_frequency_minutes_android", 1, (byte) 6);
                ShortWriter.writeShort(struct.jobFrequencyMinutesAndroid, protocol);
            }
            if (struct.jobFrequencyMinutesIos != null) {
                protocol.writeFieldBegin("job_frequency_minutes_ios", 2, (byte) 6);
                ShortWriter.writeShort(struct.jobFrequencyMinutesIos, protocol);
            }
            if (struct.maxRetentionDays != null) {
                protocol.writeFieldBegin("max_retention_days", 3, (byte) 6);
                ShortWriter.writeShort(struct.maxRetentionDays, protocol);
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    /**
     * Mutable holder that the adapter fills while reading. build copies the current values, so one
     * builder can produce several structs, and reset returns it to its initial values.
     */
    public static final class Builder implements StructBuilder<HeartbeatConfig> {
        private Short jobFrequencyMinutesAndroid;
        private Short jobFrequencyMinutesIos;
        /**
         * Default of 15, which reset restores. Explicitly setting null overrides it and yields a
         * null field after build.
         */
        private Short maxRetentionDays = (short) 15;

        @Override
        public final void reset() {
            jobFrequencyMinutesAndroid = null;
            jobFrequencyMinutesIos = null;
            maxRetentionDays = (short) 15;
        }

        @Override
        public final HeartbeatConfig build() {
            return new HeartbeatConfig(this);
        }

        public final Builder setJobFrequencyMinutesAndroid(Short valueOf) {
            this.jobFrequencyMinutesAndroid = valueOf;
            return this;
        }

        public final Builder setJobFrequencyMinutesIos(Short valueOf) {
            this.jobFrequencyMinutesIos = valueOf;
            return this;
        }

        public final Builder setMaxRetentionDays(Short valueOf) {
            this.maxRetentionDays = valueOf;
            return this;
        }
    }
}
