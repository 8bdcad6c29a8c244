/*
 * Immutable Thrift struct of logging settings: save and upload levels, WiFi and charging checks,
 * retention limits in days and files, a directory size cap, a debug flag and a time zone id. The
 * nested adapter decodes these from a Thrifty Protocol by field id into a builder and encodes them
 * back, writing only non-null fields. The builder starts with defaults for fields 4 to 8, so a
 * decoded struct has those values even when the stream omits them. Field id 3 is unused, and the
 * reader skips it like any unknown id.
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

public final class SdkLogConfig implements Struct {
public static final Adapter<SdkLogConfig, SdkLogConfigBuilder> ADAPTER = new SdkLogConfigAdapter();

/**
 * Field 1; null when absent or when the wire code finds no SdkLogLevel.
 */
public final SdkLogLevel saveLevel;

/**
 * Field 2; same null rules as saveLevel.
 */
public final SdkLogLevel uploadLevel;

/**
 * Field 4; WifiStateCheck.Never when the builder never received another value.
 */
public final WifiStateCheck wifiStateCheck;

public final ChargingStateCheck chargingStateCheck;

/**
 * Field 6, an I16 on the wire; defaults to 30 through the builder.
 */
public final Short maxRetentionDays;

/**
 * Field 7, an I16; defaults to 1000.
 */
public final Short maxRetentionFiles;

/**
 * Field 8, an I32; defaults to 5242880.
 */
public final Integer maxDirectorySize;

/**
 * Whether trips are processed with the detector's debug logging on; null counts as off.
 */
public final Boolean debugLoggingEnabled;

/**
 * The driver's time zone id, which the population trip evaluator reads.
 */
public final String timezone;

@Override
public final boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    // The class is final, so instanceof here accepts only SdkLogConfig itself.
    if (!(other instanceof SdkLogConfig)) return false;
    SdkLogConfig that = (SdkLogConfig) other;
    // Equality goes field by field and treats two nulls as equal; the Objects.equals calls for the
    // last two fields behave the same as the spelled-out form above them.
    return  (this.saveLevel == that.saveLevel || (this.saveLevel != null && this.saveLevel.equals(that.saveLevel))) &&
            (this.uploadLevel == that.uploadLevel || (this.uploadLevel != null && this.uploadLevel.equals(that.uploadLevel))) &&
            (this.wifiStateCheck == that.wifiStateCheck || (this.wifiStateCheck != null && this.wifiStateCheck.equals(that.wifiStateCheck))) &&
            (this.chargingStateCheck == that.chargingStateCheck || (this.chargingStateCheck != null && this.chargingStateCheck.equals(that.chargingStateCheck))) &&
            (this.maxRetentionDays == that.maxRetentionDays || (this.maxRetentionDays != null && this.maxRetentionDays.equals(that.maxRetentionDays))) &&
            (this.maxRetentionFiles == that.maxRetentionFiles || (this.maxRetentionFiles != null && this.maxRetentionFiles.equals(that.maxRetentionFiles))) &&
            (this.maxDirectorySize == that.maxDirectorySize || (this.maxDirectorySize != null && this.maxDirectorySize.equals(that.maxDirectorySize))) &&
            java.util.Objects.equals(this.debugLoggingEnabled, that.debugLoggingEnabled) &&
            java.util.Objects.equals(this.timezone, that.timezone);
}

@Override
public final int hashCode() {
    // Seeds with 16777619, then for each of the nine fields in declaration order XORs its hash (0
    // for null) and multiplies by 0x811C9DC5, with wrapping int arithmetic. Objects.hashCode also
    // gives 0 for null.
    int hashCode = 16777619;
    hashCode ^= (saveLevel == null) ? 0 : this.saveLevel.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (uploadLevel == null) ? 0 : this.uploadLevel.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (wifiStateCheck == null) ? 0 : this.wifiStateCheck.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (chargingStateCheck == null) ? 0 : this.chargingStateCheck.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (maxRetentionDays == null) ? 0 : this.maxRetentionDays.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (maxRetentionFiles == null) ? 0 : this.maxRetentionFiles.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (maxDirectorySize == null) ? 0 : this.maxDirectorySize.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= java.util.Objects.hashCode(debugLoggingEnabled);
    hashCode *= 0x811C9DC5;
    hashCode ^= java.util.Objects.hashCode(timezone);
    hashCode *= 0x811C9DC5;
    return hashCode;
}

@Override
public final String toString() {
    StringBuilder builder = Strings.startBuilder("SdkLogConfig{");
    builder.append("save_level=").append(saveLevel);
    builder.append(", upload_level=").append(uploadLevel);
    builder.append(", wifi_state_check=").append(wifiStateCheck);
    builder.append(", charging_state_check=").append(chargingStateCheck);
    builder.append(", max_retention_days=").append(maxRetentionDays);
    builder.append(", max_retention_files=").append(maxRetentionFiles);
    builder.append(", max_directory_size=").append(maxDirectorySize);
    builder.append(", debug_logging_enabled=").append(debugLoggingEnabled);
    builder.append(", timezone=").append(timezone);
    return builder.append("}").toString();
}

@Override
public final void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
}

/**
 * Copies every builder value as is, including defaults; a null set explicitly on the builder stays
 * null here.
 */
private SdkLogConfig(SdkLogConfigBuilder builder) {
    this.saveLevel = builder.saveLevel;
    this.uploadLevel = builder.uploadLevel;
    this.wifiStateCheck = builder.wifiStateCheck;
    this.chargingStateCheck = builder.chargingStateCheck;
    this.maxRetentionDays = builder.maxRetentionDays;
    this.maxRetentionFiles = builder.maxRetentionFiles;
    this.maxDirectorySize = builder.maxDirectorySize;
    this.debugLoggingEnabled = builder.debugLoggingEnabled;
    this.timezone = builder.timezone;
}

static final class SdkLogConfigAdapter implements Adapter<SdkLogConfig, SdkLogConfigBuilder> {
    @Override
    public final SdkLogConfig read(Protocol protocol) throws IOException {
        return read(protocol, new SdkLogConfigBuilder());
    }

    @Override
    public final SdkLogConfig read(Protocol protocol, SdkLogConfigBuilder builder) throws IOException {
        protocol.readStructBegin();
        while (true) {
            FieldMetadata field = protocol.readFieldBegin();
            if (field.typeId == TType.STOP) {
                break;
            }

            switch (field.fieldId) {
                case 1:
                    if (field.typeId == TType.I32) {
                        // When findByValue returns null, the setter is skipped and the builder
                        // value stays as it was, so the read does not fail.
                        SdkLogLevel value = SdkLogLevel.findByValue(protocol.readI32());
                        if (value != null) {
                            builder.setSaveLevel(value);
                        }
                    } else {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                case 2:
                    if (field.typeId == TType.I32) {
                        SdkLogLevel value = SdkLogLevel.findByValue(protocol.readI32());
                        if (value != null) {
                            builder.setUploadLevel(value);
                        }
                    } else {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                case 4:
                    if (field.typeId == TType.I32) {
                        // An unmatched code here leaves the builder's WifiStateCheck.Never default
                        // in place rather than null.
                        WifiStateCheck value = WifiStateCheck.findByValue(protocol.readI32());
                        if (value != null) {
                            builder.setWifiStateCheck(value);
                        }
                    } else {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                case 5:
                    if (field.typeId == TType.I32) {
                        ChargingStateCheck value = ChargingStateCheck.findByValue(protocol.readI32());
                        if (value != null) {
                            builder.setChargingStateCheck(value);
                        }
                    } else {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                case 6:
                    if (field.typeId == TType.I16) {
                        // readI16 gives a primitive short, boxed into Short; values span -32768 to
                        // 32767.
                        Short value = protocol.readI16();
                        builder.setMaxRetentionDays(value);
                    } else {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                case 7:
                    if (field.typeId == TType.I16) {
                        // Same I16 handling as field 6; a wrong wire type is skipped and keeps the
                        // default 1000.
                        Short value = protocol.readI16();
                        builder.setMaxRetentionFiles(value);
                    } else {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                case 8:
                    if (field.typeId == TType.I32) {
                        Integer value = protocol.readI32();
                        builder.setMaxDirectorySize(value);
                    } else {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                case 9:
                    if (field.typeId == TType.BOOL) {
                        // readBool's result is boxed to Boolean for the setter.
                        builder.setDebugLoggingEnabled(protocol.readBool());
                    } else {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                case 10:
                    if (field.typeId == TType.STRING) {
                        // The string is stored as read; nothing here checks it as a time zone id.
                        builder.setTimezone(protocol.readString());
                    } else {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                // Unknown ids, including 3, are skipped so the reader stays aligned with the
                // stream.
                default:
                    ProtocolUtil.skip(protocol, field.typeId);
                    break;
            }
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();

        return builder.build();
    }

    @Override
    public final void write(Protocol protocol, SdkLogConfig struct) throws IOException {
        protocol.writeStructBegin("SdkLogConfig");
        if (struct.saveLevel != null) {
            protocol.writeFieldBegin("save_level", 1, TType.I32);
            // The enum's numeric value is written, and findByValue maps it back to the constant on
            // read.
            protocol.writeI32(struct.saveLevel.value);
            protocol.writeFieldEnd();
        }
        if (struct.uploadLevel != null) {
            protocol.writeFieldBegin("upload_level", 2, TType.I32);
            protocol.writeI32(struct.uploadLevel.value);
            protocol.writeFieldEnd();
        }
        if (struct.wifiStateCheck != null) {
            protocol.writeFieldBegin("wifi_state_check", 4, TType.I32);
            protocol.writeI32(struct.wifiStateCheck.value);
            protocol.writeFieldEnd();
        }
        if (struct.chargingStateCheck != null) {
            protocol.writeFieldBegin("charging_state_check", 5, TType.I32);
            protocol.writeI32(struct.chargingStateCheck.value);
            protocol.writeFieldEnd();
        }
        if (struct.maxRetentionDays != null) {
            protocol.writeFieldBegin("max_retention_days", 6, TType.I16);
            protocol.writeI16(struct.maxRetentionDays);
            protocol.writeFieldEnd();
        }
        if (struct.maxRetentionFiles != null) {
            protocol.writeFieldBegin("max_retention_files", 7, TType.I16);
            protocol.writeI16(struct.maxRetentionFiles);
            protocol.writeFieldEnd();
        }
        if (struct.maxDirectorySize != null) {
            protocol.writeFieldBegin("max_directory_size", 8, TType.I32);
            protocol.writeI32(struct.maxDirectorySize);
            protocol.writeFieldEnd();
        }
        if (struct.debugLoggingEnabled != null) {
            protocol.writeFieldBegin("debug_logging_enabled", 9, TType.BOOL);
            protocol.writeBool(struct.debugLoggingEnabled);
            protocol.writeFieldEnd();
        }
        if (struct.timezone != null) {
            protocol.writeFieldBegin("timezone", 10, TType.STRING);
            protocol.writeString(struct.timezone);
            protocol.writeFieldEnd();
        }
        // The stop marker terminates the struct so the read loop exits.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

    /**
     * Private constructor: ADAPTER is the only instance.
     */
    private SdkLogConfigAdapter() {}
}

/**
 * Mutable collector for SdkLogConfig; its field initializers are the defaults that a decoded or
 * built struct falls back on.
 */
public static final class SdkLogConfigBuilder implements StructBuilder<SdkLogConfig> {
    private SdkLogLevel saveLevel;

    private SdkLogLevel uploadLevel;

    /**
     * The defaults on these fields must match those in reset(), so a reused builder behaves like a
     * new one.
     */
    private WifiStateCheck wifiStateCheck = WifiStateCheck.Never;

    private ChargingStateCheck chargingStateCheck = ChargingStateCheck.Never;

    private Short maxRetentionDays = (short)30;

    private Short maxRetentionFiles = (short)1000;

    private Integer maxDirectorySize = 5242880;

    /**
     * No default: a struct built without a call to setDebugLoggingEnabled holds null.
     */
    private Boolean debugLoggingEnabled;

    private String timezone;

    public SdkLogConfigBuilder setSaveLevel(SdkLogLevel value) {
        this.saveLevel = value;
        return  this;
    }

    public SdkLogConfigBuilder setUploadLevel(SdkLogLevel value) {
        this.uploadLevel = value;
        return  this;
    }

    public SdkLogConfigBuilder setWifiStateCheck(WifiStateCheck value) {
        this.wifiStateCheck = value;
        return  this;
    }

    public SdkLogConfigBuilder setChargingStateCheck(ChargingStateCheck value) {
        this.chargingStateCheck = value;
        return  this;
    }

    public SdkLogConfigBuilder setMaxRetentionDays(Short value) {
        this.maxRetentionDays = value;
        return  this;
    }

    public SdkLogConfigBuilder setMaxRetentionFiles(Short value) {
        this.maxRetentionFiles = value;
        return  this;
    }

    public SdkLogConfigBuilder setMaxDirectorySize(Integer value) {
        this.maxDirectorySize = value;
        return  this;
    }

    /**
     * Accepts null, which clears the flag; write then omits field 9.
     */
    public SdkLogConfigBuilder setDebugLoggingEnabled(Boolean value) {
        this.debugLoggingEnabled = value;
        return  this;
    }

    public SdkLogConfigBuilder setTimezone(String value) {
        this.timezone = value;
        return  this;
    }

    @Override
    public void reset() {
        this.saveLevel = null;
        this.uploadLevel = null;
        this.wifiStateCheck = WifiStateCheck.Never;
        this.chargingStateCheck = ChargingStateCheck.Never;
        this.maxRetentionDays = (short)30;
        this.maxRetentionFiles = (short)1000;
        this.maxDirectorySize = 5242880;
        this.debugLoggingEnabled = null;
        this.timezone = null;
    }

    @Override
    public SdkLogConfig build() {
        // Each call makes a new struct from the current values, so one builder can produce several
        // structs.
        return new SdkLogConfig(this);
    }
}
}
