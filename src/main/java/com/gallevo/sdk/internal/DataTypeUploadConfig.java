/*
 * A Thrift struct that holds one data type's upload conditions: the data type and three optional
 * flags, only on Wi-Fi, only while charging and only for debug uploads. Instances are immutable
 * and are built through DataTypeUploadConfigBuilder. The builder starts every flag at false and
 * leaves the data type null. The shared ADAPTER converts between the struct and a Thrift Protocol.
 * Reading fills a fresh builder field by field until the STOP marker. Writing emits only the
 * non-null fields, followed by the stop marker.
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

public final class DataTypeUploadConfig implements Struct {
    /**
     * One stateless adapter is shared by every instance. write() delegates to it, and each read
     * creates its own builder.
     */
    public static final Adapter<DataTypeUploadConfig, DataTypeUploadConfigBuilder> ADAPTER = new DataTypeUploadConfigAdapter();
    /**
     * Any of these four fields may be null. The adapter omits null fields when writing, and equals
     * treats two nulls as equal.
     */
    public final DataType dataType;
    public final Boolean onlyOnDebugUpload;
    public final Boolean onlyOnWifi;
    public final Boolean onlyWhenCharging;

    @Override
    public final boolean equals(Object obj) {
        // The same reference skips every comparison and reaches the final return true.
        if (this != obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof DataTypeUploadConfig) {
                DataTypeUploadConfig dataTypeUploadConfig = (DataTypeUploadConfig) obj;
                DataType dataType = this.dataType;
                DataType otherDataType = dataTypeUploadConfig.dataType;
                // This null-safe test passes when both values are null or when they are equal.
                // Each later flag uses the same pattern, and the first mismatch returns false.
                if (dataType == otherDataType || (dataType != null && dataType.equals(otherDataType))) {
                    Boolean onlyOnWifi = this.onlyOnWifi;
                    Boolean otherOnlyOnWifi = dataTypeUploadConfig.onlyOnWifi;
                    if (onlyOnWifi == otherOnlyOnWifi || (onlyOnWifi != null && onlyOnWifi.equals(otherOnlyOnWifi))) {
                        Boolean onlyWhenCharging = this.onlyWhenCharging;
                        Boolean otherOnlyWhenCharging = dataTypeUploadConfig.onlyWhenCharging;
                        if (onlyWhenCharging == otherOnlyWhenCharging || (onlyWhenCharging != null && onlyWhenCharging.equals(otherOnlyWhenCharging))) {
                            Boolean onlyOnDebugUpload = this.onlyOnDebugUpload;
                            Boolean otherOnlyOnDebugUpload = dataTypeUploadConfig.onlyOnDebugUpload;
                            // When the last flag also matches, control falls through the nested
                            // branches to the return true at the end.
                            if (onlyOnDebugUpload == otherOnlyOnDebugUpload) {
                                return true;
                            }
                            if (onlyOnDebugUpload == null || !onlyOnDebugUpload.equals(otherOnlyOnDebugUpload)) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        DataType dataType = this.dataType;
        // Each field's hash (0 for null) is XORed into the running value, which is then multiplied
        // by the same constant, in the order dataType, wifi, charging, debug. The same fields that
        // equals compares feed the hash, so equal configs hash equally, and swapping two flag
        // values usually changes the result.
        int hashCode = (((dataType == null ? 0 : dataType.hashCode()) ^ 16777619) * -2128831035);
        Boolean onlyOnWifi = this.onlyOnWifi;
        int hashCode2 = ((hashCode ^ (onlyOnWifi == null ? 0 : onlyOnWifi.hashCode())) * -2128831035);
        Boolean onlyWhenCharging = this.onlyWhenCharging;
        int hashCode3 = ((hashCode2 ^ (onlyWhenCharging == null ? 0 : onlyWhenCharging.hashCode())) * -2128831035);
        Boolean onlyOnDebugUpload = this.onlyOnDebugUpload;
        return (hashCode3 ^ (onlyOnDebugUpload == null ? 0 : onlyOnDebugUpload.hashCode())) * -2128831035;
    }

    @Override
    public final String toString() {
        // The flags are labelled with their wire names rather than the Java field names.
        return "DataTypeUploadConfig{dataType=" + this.dataType + ", only_on_wifi=" + this.onlyOnWifi + ", only_when_charging=" + this.onlyWhenCharging + ", only_on_debug_upload=" + this.onlyOnDebugUpload + "}";
    }

    @Override
    public final void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * The builder's values are copied without checks, so a config built without setDataType has a
     * null dataType.
     */
    DataTypeUploadConfig(DataTypeUploadConfigBuilder builder) {
        this.dataType = builder.dataType;
        this.onlyOnWifi = builder.onlyOnWifi;
        this.onlyWhenCharging = builder.onlyWhenCharging;
        this.onlyOnDebugUpload = builder.onlyOnDebugUpload;
    }

    public static final class DataTypeUploadConfigBuilder implements StructBuilder<DataTypeUploadConfig> {
        private DataType dataType;
        /**
         * Because the flags start at false instead of null, a config built from an untouched
         * builder writes all three flags as false.
         */
        private Boolean onlyOnDebugUpload = Boolean.valueOf(false);
        private Boolean onlyOnWifi = Boolean.valueOf(false);
        private Boolean onlyWhenCharging = Boolean.valueOf(false);

        @Override
        public final DataTypeUploadConfig build() {
            return new DataTypeUploadConfig(this);
        }

        @Override
        public final void reset() {
            // reset restores exactly the field initializers' values, so a reused builder behaves
            // like a new one.
            this.dataType = null;
            this.onlyOnWifi = Boolean.valueOf(false);
            this.onlyWhenCharging = Boolean.valueOf(false);
            this.onlyOnDebugUpload = Boolean.valueOf(false);
        }

        public final DataTypeUploadConfigBuilder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public final DataTypeUploadConfigBuilder setOnlyOnWifi(Boolean onlyOnWifi) {
            this.onlyOnWifi = onlyOnWifi;
            return this;
        }

        public final DataTypeUploadConfigBuilder setOnlyWhenCharging(Boolean onlyWhenCharging) {
            this.onlyWhenCharging = onlyWhenCharging;
            return this;
        }

        public final DataTypeUploadConfigBuilder setOnlyOnDebugUpload(Boolean onlyOnDebugUpload) {
            this.onlyOnDebugUpload = onlyOnDebugUpload;
            return this;
        }
    }

    private static final class DataTypeUploadConfigAdapter implements Adapter<DataTypeUploadConfig, DataTypeUploadConfigBuilder> {
        private DataTypeUploadConfigAdapter() {
        }

        @Override
        public final DataTypeUploadConfig read(Protocol protocol) throws IOException {
            // Using a fresh builder means any flag missing from the input reads as false, and a
            // missing dataType reads as null.
            return read(protocol, new DataTypeUploadConfigBuilder());
        }

        @Override
        public final DataTypeUploadConfig read(Protocol protocol, DataTypeUploadConfigBuilder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // The loop reads fields until the STOP marker, so fields may arrive in any order.
                if (field.typeId != TType.STOP) {
                    short fieldId = field.fieldId;
                    // Fields are matched by id: 1 is wifi, 2 is charging, 3 is debug and 4 is
                    // dataType. An unknown id, or a known id carrying the wrong type, is skipped,
                    // and the builder keeps its current value.
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    ProtocolUtil.skip(protocol, field.typeId);
                                } else if (field.typeId == TType.I32) {
                                    DataType dataType = DataType.findByValue(protocol.readI32());
                                    // When findByValue returns null for an i32 value, dataType is
                                    // left as it was in the builder (null for a fresh builder) and
                                    // no error is raised.
                                    if (dataType != null) {
                                        builder.setDataType(dataType);
                                    }
                                } else {
                                    ProtocolUtil.skip(protocol, field.typeId);
                                }
                            } else if (field.typeId == TType.BOOL) {
                                builder.setOnlyOnDebugUpload(Boolean.valueOf(protocol.readBool()));
                            } else {
                                ProtocolUtil.skip(protocol, field.typeId);
                            }
                        } else if (field.typeId == TType.BOOL) {
                            builder.setOnlyWhenCharging(protocol.readBool());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } else if (field.typeId == TType.BOOL) {
                        builder.setOnlyOnWifi(protocol.readBool());
                    } else {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    // readFieldEnd follows every field, whether it was read or skipped.
                    protocol.readFieldEnd();
                } else {
                    protocol.readStructEnd();
                    return new DataTypeUploadConfig(builder);
                }
            }
        }

        @Override
        public final void write(Protocol protocol, DataTypeUploadConfig dataTypeUploadConfig) throws IOException {
            protocol.writeStructBegin("DataTypeUploadConfig");
            // dataType is written first even though its id is 4. The reader dispatches by id, so
            // write order does not affect the result.
            if (dataTypeUploadConfig.dataType != null) {
                protocol.writeFieldBegin("dataType", 4, TType.I32);
                protocol.writeI32(dataTypeUploadConfig.dataType.value);
                protocol.writeFieldEnd();
            }
            if (dataTypeUploadConfig.onlyOnWifi != null) {
                protocol.writeFieldBegin("only_on_wifi", 1, TType.BOOL);
                BoolWriter.writeBool(dataTypeUploadConfig.onlyOnWifi, protocol);
            }
            if (dataTypeUploadConfig.onlyWhenCharging != null) {
                protocol.writeFieldBegin("only_when_charging", 2, TType.BOOL);
                BoolWriter.writeBool(dataTypeUploadConfig.onlyWhenCharging, protocol);
            }
            if (dataTypeUploadConfig.onlyOnDebugUpload != null) {
                protocol.writeFieldBegin("only_on_debug_upload", 3, TType.BOOL);
                BoolWriter.writeBool(dataTypeUploadConfig.onlyOnDebugUpload, protocol);
            }
            // The stop marker ends the reader's loop. Without it, read would keep consuming fields
            // past the struct.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }
}
