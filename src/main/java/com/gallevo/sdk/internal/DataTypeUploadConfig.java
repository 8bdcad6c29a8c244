package com.gallevo.sdk.internal;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Thrift struct describing upload conditions for one data type. The three Boolean flags default to
 * false in the builder, but may be null after set calls.
 */
public final class DataTypeUploadConfig implements Struct {
    public static final Adapter<DataTypeUploadConfig, DataTypeUploadConfigBuilder> ADAPTER = new DataTypeUploadConfigAdapter();
    public final DataType dataType;
    public final Boolean onlyOnDebugUpload;
    public final Boolean onlyOnWifi;
    public final Boolean onlyWhenCharging;

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof DataTypeUploadConfig) {
                DataTypeUploadConfig dataTypeUploadConfig = (DataTypeUploadConfig) obj;
                DataType dataType2 = this.dataType;
                DataType dataType3 = dataTypeUploadConfig.dataType;
                // Fields are compared null-safely and in declaration order. Two null fields count
                // as equal.
                if (dataType2 == dataType3 || (dataType2 != null && dataType2.equals(dataType3))) {
                    Boolean bool = this.onlyOnWifi;
                    Boolean bool2 = dataTypeUploadConfig.onlyOnWifi;
                    if (bool == bool2 || (bool != null && bool.equals(bool2))) {
                        Boolean bool3 = this.onlyWhenCharging;
                        Boolean bool4 = dataTypeUploadConfig.onlyWhenCharging;
                        if (bool3 == bool4 || (bool3 != null && bool3.equals(bool4))) {
                            Boolean bool5 = this.onlyOnDebugUpload;
                            Boolean bool6 = dataTypeUploadConfig.onlyOnDebugUpload;
                            if (bool5 == bool6) {
                                return true;
                            }
                            if (bool5 == null || !bool5.equals(bool6)) {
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
        DataType dataType2 = this.dataType;
        // FNV-style mixing. Each field's hash is XORed in and multiplied by the 32-bit FNV prime,
        // written as the negative int -2128831035. A null field contributes 0.
        int hashCode = (((dataType2 == null ? 0 : dataType2.hashCode()) ^ 16777619) * -2128831035);
        Boolean bool = this.onlyOnWifi;
        int hashCode2 = ((hashCode ^ (bool == null ? 0 : bool.hashCode())) * -2128831035);
        Boolean bool2 = this.onlyWhenCharging;
        int hashCode3 = ((hashCode2 ^ (bool2 == null ? 0 : bool2.hashCode())) * -2128831035);
        Boolean bool3 = this.onlyOnDebugUpload;
        int i2 = (hashCode3 ^ (bool3 == null ? 0 : bool3.hashCode())) * -2128831035;
        return i2;
    }

    @Override
    public final String toString() {
        return "DataTypeUploadConfig{dataType=" + this.dataType + ", only_on_wifi=" + this.onlyOnWifi + ", only_when_charging=" + this.onlyWhenCharging + ", only_on_debug_upload=" + this.onlyOnDebugUpload + "}";
    }

    @Override
    public final void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    DataTypeUploadConfig(DataTypeUploadConfigBuilder builder) {
        this.dataType = builder.dataType;
        this.onlyOnWifi = builder.onlyOnWifi;
        this.onlyWhenCharging = builder.onlyWhenCharging;
        this.onlyOnDebugUpload = builder.onlyOnDebugUpload;
    }

    /**
     * A fresh builder, or one after reset, holds a null dataType and all three flags false.
     */
    public static final class DataTypeUploadConfigBuilder implements StructBuilder<DataTypeUploadConfig> {
        private DataType dataType;
        private Boolean onlyOnDebugUpload = Boolean.valueOf(false);
        private Boolean onlyOnWifi = Boolean.valueOf(false);
        private Boolean onlyWhenCharging = Boolean.valueOf(false);

        @Override
        public final DataTypeUploadConfig build() {
            return new DataTypeUploadConfig(this);
        }

        @Override
        public final void reset() {
            this.dataType = null;
            this.onlyOnWifi = Boolean.valueOf(false);
            this.onlyWhenCharging = Boolean.valueOf(false);
            this.onlyOnDebugUpload = Boolean.valueOf(false);
        }

        public final DataTypeUploadConfigBuilder setDataType(DataType dataType2) {
            this.dataType = dataType2;
            return this;
        }

        public final DataTypeUploadConfigBuilder setOnlyOnWifi(Boolean bool) {
            this.onlyOnWifi = bool;
            return this;
        }

        public final DataTypeUploadConfigBuilder setOnlyWhenCharging(Boolean bool) {
            this.onlyWhenCharging = bool;
            return this;
        }

        public final DataTypeUploadConfigBuilder setOnlyOnDebugUpload(Boolean bool) {
            this.onlyOnDebugUpload = bool;
            return this;
        }
    }

    private static final class DataTypeUploadConfigAdapter implements Adapter<DataTypeUploadConfig, DataTypeUploadConfigBuilder> {
        private DataTypeUploadConfigAdapter() {
        }

        @Override
        public final DataTypeUploadConfig read(Protocol protocol) throws IOException {
            return read(protocol, new DataTypeUploadConfigBuilder());
        }

        @Override
        public final DataTypeUploadConfig read(Protocol protocol, DataTypeUploadConfigBuilder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata readFieldBegin = protocol.readFieldBegin();
                // A type id of 0 is the STOP marker and ends the struct.
                if (readFieldBegin.typeId != 0) {
                    short s = readFieldBegin.fieldId;
                    // Field ids are 1 = onlyOnWifi, 2 = onlyWhenCharging, 3 = onlyOnDebugUpload, 4
                    // = dataType. A field with a mismatched type or an unknown id is skipped, not
                    // rejected.
                    if (s != 1) {
                        if (s != 2) {
                            if (s != 3) {
                                if (s != 4) {
                                    ProtocolUtil.skip(protocol, readFieldBegin.typeId);
                                } else if (readFieldBegin.typeId == 8) {
                                    DataType findByValue = DataType.findByValue(protocol.readI32());
                                    // An unknown enum value leaves dataType unset rather than
                                    // failing the read.
                                    if (findByValue != null) {
                                        builder.setDataType(findByValue);
                                    }
                                } else {
                                    ProtocolUtil.skip(protocol, readFieldBegin.typeId);
                                }
                            } else if (readFieldBegin.typeId == 2) {
                                builder.setOnlyOnDebugUpload(Boolean.valueOf(protocol.readBool()));
                            } else {
                                ProtocolUtil.skip(protocol, readFieldBegin.typeId);
                            }
                        } else if (readFieldBegin.typeId == 2) {
                            builder.setOnlyWhenCharging(protocol.readBool());
                        } else {
                            ProtocolUtil.skip(protocol, readFieldBegin.typeId);
                        }
                    } else if (readFieldBegin.typeId == 2) {
                        builder.setOnlyOnWifi(protocol.readBool());
                    } else {
                        ProtocolUtil.skip(protocol, readFieldBegin.typeId);
                    }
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
            // dataType is written first even though its id is 4. Null fields are omitted entirely.
            if (dataTypeUploadConfig.dataType != null) {
                protocol.writeFieldBegin("dataType", 4, (byte) 8);
                protocol.writeI32(dataTypeUploadConfig.dataType.value);
                protocol.writeFieldEnd();
            }
            if (dataTypeUploadConfig.onlyOnWifi != null) {
                protocol.writeFieldBegin("only_on_wifi", 1, (byte) 2);
                // Boolean fields call no writeFieldEnd here, unlike dataType.
                BoolWriter.writeBool(dataTypeUploadConfig.onlyOnWifi, protocol);
            }
            if (dataTypeUploadConfig.onlyWhenCharging != null) {
                protocol.writeFieldBegin("only_when_charging", 2, (byte) 2);
                BoolWriter.writeBool(dataTypeUploadConfig.onlyWhenCharging, protocol);
            }
            if (dataTypeUploadConfig.onlyOnDebugUpload != null) {
                protocol.writeFieldBegin("only_on_debug_upload", 3, (byte) 2);
                BoolWriter.writeBool(dataTypeUploadConfig.onlyOnDebugUpload, protocol);
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }
}
