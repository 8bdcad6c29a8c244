/*
 * Describes a classification rule with a required component id and verdict and two optional
 * probability bounds, and converts it to and from a Thrift protocol stream. The adapter reads the
 * fields into a builder, turns the verdict's integer into a TripType, and relies on build() to
 * reject streams that lack either required field. Writing always emits the two required fields and
 * emits each probability bound only when it is set. Because build() is the only route to the
 * private constructor, componentId and verdict are never null in any instance, and equals and
 * hashCode depend on that.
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

public final class TripClassificationRule implements Struct {
    public static final Adapter<TripClassificationRule, TripClassificationRuleBuilder> ADAPTER = new TripClassificationRuleAdapter();

    /**
     * Never null, enforced by the builder; wire field id 1.
     */
    public final String componentId;

    /**
     * Never null; written to the wire as the enum's integer value under field id 2.
     */
    public final TripType verdict;

    /**
     * Optional and may be null; wire field id 3.
     */
    public final Double probabilityStart;

    /**
     * Optional and may be null; wire field id 4.
     */
    public final Double probabilityEnd;

    /**
     * Private, so the required-field checks in build() cannot be bypassed.
     */
    private TripClassificationRule(TripClassificationRuleBuilder builder) {
        this.componentId = builder.componentId;
        this.verdict = builder.verdict;
        this.probabilityStart = builder.probabilityStart;
        this.probabilityEnd = builder.probabilityEnd;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof TripClassificationRule)) return false;
        TripClassificationRule that = (TripClassificationRule) other;
        // componentId and verdict are compared without null checks because build() guarantees both
        // are set, while the optional doubles use the same null-safe comparison as elsewhere.
        return (this.componentId == that.componentId ||
            this.componentId.equals(that.componentId)) &&
            (this.verdict == that.verdict ||
            this.verdict.equals(that.verdict)) &&
            (this.probabilityStart == that.probabilityStart ||
            (this.probabilityStart != null &&
            this.probabilityStart.equals(that.probabilityStart))) &&
            (this.probabilityEnd == that.probabilityEnd ||
            (this.probabilityEnd != null &&
            this.probabilityEnd.equals(that.probabilityEnd)));
    }

    @Override
    public int hashCode() {
        int hashCode = 16777619;
        // The required fields are hashed directly with no null guard; the optional ones contribute
        // 0 when null.
        hashCode ^= this.componentId.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= this.verdict.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.probabilityStart == null ? 0 : this.probabilityStart.hashCode());
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.probabilityEnd == null ? 0 : this.probabilityEnd.hashCode());
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        // Labels use the Thrift field names, and an unset probability prints as "null".
        return Strings.startBuilder("TripClassificationRule{component_id=").append(this.componentId).append(", verdict=").append(this.verdict).append(", probability_start=").append(this.probabilityStart).append(", probability_end=").append(this.probabilityEnd).append("}").toString();
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    static final class TripClassificationRuleAdapter implements Adapter<TripClassificationRule, TripClassificationRuleBuilder> {

        /**
         * The private constructor leaves the static ADAPTER as the only instance.
         */
        private TripClassificationRuleAdapter() {	}

        @Override
        public TripClassificationRule read(Protocol protocol) throws IOException {
            // Each call gets a new builder with every field null, so nothing carries over from
            // earlier reads.
            return read(protocol, new TripClassificationRuleBuilder());
        }

        @Override
        public TripClassificationRule read(Protocol protocol, TripClassificationRuleBuilder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        // A component id sent with any other type is skipped, so it stays unset,
                        // and build() then fails at the end of the read.
                        if (field.typeId == TType.STRING) {
                            final String componentId = protocol.readString();
                            builder.setComponentId(componentId);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.I32) {
                            final int value = protocol.readI32();
                            // If the integer matches no TripType constant, findByValue gives null
                            // and the read stops with a protocol error rather than storing a null
                            // verdict.
                            final TripType verdict = TripType.findByValue(value);
                            if (verdict == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type ZDRTripType: " + value);
                            }
                            builder.setVerdict(verdict);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        // For example, field 3 arriving as I32 is skipped and probabilityStart
                        // stays null, which is valid because the field is optional.
                        if (field.typeId == TType.DOUBLE) {
                            final Double probabilityStart = protocol.readDouble();
                            builder.setProbabilityStart(probabilityStart);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.DOUBLE) {
                            final Double probabilityEnd = protocol.readDouble();
                            builder.setProbabilityEnd(probabilityEnd);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Unknown field ids are skipped, so streams with extra fields still read.
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // A stream that lacks field 1 or field 2 (or carries them with the wrong type) reaches
            // this point with nulls and throws IllegalStateException here.
            return builder.build();
        }

        @Override
        public void write(Protocol protocol, TripClassificationRule struct) throws IOException {
            protocol.writeStructBegin("TripClassificationRule");
            // Both required fields are written unconditionally, which is valid only because
            // build() ruled out nulls.
            protocol.writeFieldBegin("component_id", 1, TType.STRING);
            protocol.writeString(struct.componentId);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("verdict", 2, TType.I32);
            protocol.writeI32(struct.verdict.value);
            protocol.writeFieldEnd();
            // A null bound is left out of the stream, and reading it back gives null again, so the
            // round trip keeps it.
            if (struct.probabilityStart != null) {
                protocol.writeFieldBegin("probability_start", 3, TType.DOUBLE);
                protocol.writeDouble(struct.probabilityStart);
                protocol.writeFieldEnd();
            }
            if (struct.probabilityEnd != null) {
                protocol.writeFieldBegin("probability_end", 4, TType.DOUBLE);
                protocol.writeDouble(struct.probabilityEnd);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    public static final class TripClassificationRuleBuilder implements StructBuilder<TripClassificationRule> {
        private String componentId;

        private TripType verdict;

        private Double probabilityStart;

        private Double probabilityEnd;

        /**
         * Clears every field to null, the same state as a newly created builder, so build() then
         * fails until both required fields are set again.
         */
        @Override
        public void reset() {
            this.componentId = null;
            this.verdict = null;
            this.probabilityStart = null;
            this.probabilityEnd = null;
        }

        public TripClassificationRuleBuilder setComponentId(String componentId) {
            // Rejects null at once, while setVerdict accepts null and leaves the check to build().
            if(componentId == null) {
                throw new NullPointerException("Required field 'component_id' cannot be null");
            }
            this.componentId = componentId;
            return this;
        }

        public TripClassificationRuleBuilder setProbabilityStart(Double probabilityStart) {
            this.probabilityStart = probabilityStart;
            return this;
        }

        public TripClassificationRuleBuilder setVerdict(TripType verdict) {
            this.verdict = verdict;
            return this;
        }

        public TripClassificationRuleBuilder setProbabilityEnd(Double probabilityEnd) {
            this.probabilityEnd = probabilityEnd;
            return this;
        }

        @Override
        public TripClassificationRule build() {
            // The checks run in order, so a builder missing both required fields reports
            // component_id first.
            if(componentId == null) {
                throw new IllegalStateException("Required field 'component_id' is missing");
            }
            if(verdict == null) {
                throw new IllegalStateException("Required field 'verdict' is missing");
            }
            // Optional probabilities may still be null here; no range or ordering check between
            // start and end is made.
            return new TripClassificationRule(this);
        }
    }
}
