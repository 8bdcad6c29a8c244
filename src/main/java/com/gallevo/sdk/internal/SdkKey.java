/*
 * Holds the SDK's credentials and identity as an immutable Thrift struct with nine fields, of
 * which only applicationId is required. Instances are built through Builder, which rejects a null
 * applicationId on set and a missing one on build or create. The nested adapter reads fields by id
 * until STOP and skips unknown ids or wrong types. It writes applicationId always and the other
 * eight only when non-null. equals and hashCode treat null optional fields as equal to each other
 * and hash them as 0.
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

public final class SdkKey implements Struct {
  /**
   * Single shared adapter; write delegates to it and callers use it to read.
   */
  public static final Adapter<SdkKey, Builder> ADAPTER = new SdkKeyAdapter();

  /**
   * Always non-null, because every construction path goes through the builder checks.
   */
  public final String applicationId;

  public final String awsAccessKey;

  public final String awsSecretKey;

  public final String awsHandle;

  public final String awsRegion;

  public final String sqsUrl;

  public final String driverId;

  public final String accessToken;

  /**
   * Boxed so that an absent value stays null and is left out of the serialized form.
   */
  public final Long accessTokenExpiryTimestamp;

  /**
   * Copies the builder's current values, so changing or resetting the builder afterwards does not
   * affect this instance.
   */
  private SdkKey(Builder builder) {
    this.applicationId = builder.applicationId;
    this.awsAccessKey = builder.awsAccessKey;
    this.awsSecretKey = builder.awsSecretKey;
    this.awsHandle = builder.awsHandle;
    this.awsRegion = builder.awsRegion;
    this.sqsUrl = builder.sqsUrl;
    this.driverId = builder.driverId;
    this.accessToken = builder.accessToken;
    this.accessTokenExpiryTimestamp = builder.accessTokenExpiryTimestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof SdkKey)) return false;
    SdkKey that = (SdkKey) o;
    // applicationId is compared without a null check because it can never be null; the other
    // fields match when both are null or when equals agrees.
    return (this.applicationId == that.applicationId || this.applicationId.equals(that.applicationId))
       && (this.awsAccessKey == that.awsAccessKey || (this.awsAccessKey != null && this.awsAccessKey.equals(that.awsAccessKey)))
       && (this.awsSecretKey == that.awsSecretKey || (this.awsSecretKey != null && this.awsSecretKey.equals(that.awsSecretKey)))
       && (this.awsHandle == that.awsHandle || (this.awsHandle != null && this.awsHandle.equals(that.awsHandle)))
       && (this.awsRegion == that.awsRegion || (this.awsRegion != null && this.awsRegion.equals(that.awsRegion)))
       && (this.sqsUrl == that.sqsUrl || (this.sqsUrl != null && this.sqsUrl.equals(that.sqsUrl)))
       && (this.driverId == that.driverId || (this.driverId != null && this.driverId.equals(that.driverId)))
       && (this.accessToken == that.accessToken || (this.accessToken != null && this.accessToken.equals(that.accessToken)))
       && (this.accessTokenExpiryTimestamp == that.accessTokenExpiryTimestamp || (this.accessTokenExpiryTimestamp != null && this.accessTokenExpiryTimestamp.equals(that.accessTokenExpiryTimestamp)));
  }

  @Override
  public int hashCode() {
    // Each field's hash, or 0 for null, is XORed in and then multiplied by the same constant, so
    // field order affects the result.
    int hashCode = 0x1000193;
    hashCode ^= this.applicationId.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (this.awsAccessKey == null) ? 0 : this.awsAccessKey.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (this.awsSecretKey == null) ? 0 : this.awsSecretKey.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (this.awsHandle == null) ? 0 : this.awsHandle.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (this.awsRegion == null) ? 0 : this.awsRegion.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (this.sqsUrl == null) ? 0 : this.sqsUrl.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (this.driverId == null) ? 0 : this.driverId.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (this.accessToken == null) ? 0 : this.accessToken.hashCode();
    hashCode *= 0x811C9DC5;
    hashCode ^= (this.accessTokenExpiryTimestamp == null) ? 0 : this.accessTokenExpiryTimestamp.hashCode();
    hashCode *= 0x811C9DC5;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The printed name is the Thrift struct name SDKKey, and every field is printed as it is,
    // nulls included.
    sb.append("SDKKey{");
    sb.append("applicationId=");
    sb.append(this.applicationId);
    sb.append(", awsAccessKey=");
    sb.append(this.awsAccessKey);
    sb.append(", awsSecretKey=");
    sb.append(this.awsSecretKey);
    sb.append(", awsHandle=");
    sb.append(this.awsHandle);
    sb.append(", awsRegion=");
    sb.append(this.awsRegion);
    sb.append(", sqsUrl=");
    sb.append(this.sqsUrl);
    sb.append(", driverId=");
    sb.append(this.driverId);
    sb.append(", accessToken=");
    sb.append(this.accessToken);
    sb.append(", accessTokenExpiryTimestamp=");
    sb.append(this.accessTokenExpiryTimestamp);
    sb.append("}");
    return sb.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Serialization lives in the adapter so that reading and writing share one field layout.
    ADAPTER.write(protocol, this);
  }

  /**
   * Mutable and reusable: reset clears every field, and the setters return the builder for
   * chaining.
   */
  public static final class Builder implements StructBuilder<SdkKey> {
    private String applicationId;

    private String awsAccessKey;

    private String awsSecretKey;

    private String awsHandle;

    private String awsRegion;

    private String sqsUrl;

    private String driverId;

    private String accessToken;

    private Long accessTokenExpiryTimestamp;

    /**
     * Only the required field validates its input, so a bad value fails here rather than later in
     * build.
     */
    public Builder setApplicationId(String applicationId) {
      if (applicationId == null) {
        throw new NullPointerException("Required field 'applicationId' cannot be null");
      }
      this.applicationId = applicationId;
      return this;
    }

    public Builder setAwsAccessKey(String awsAccessKey) {
      this.awsAccessKey = awsAccessKey;
      return this;
    }

    public Builder setAwsSecretKey(String awsSecretKey) {
      this.awsSecretKey = awsSecretKey;
      return this;
    }

    public Builder setAwsHandle(String awsHandle) {
      this.awsHandle = awsHandle;
      return this;
    }

    public Builder setAwsRegion(String awsRegion) {
      this.awsRegion = awsRegion;
      return this;
    }

    public Builder setSqsUrl(String sqsUrl) {
      this.sqsUrl = sqsUrl;
      return this;
    }

    public Builder setDriverId(String driverId) {
      this.driverId = driverId;
      return this;
    }

    public Builder setAccessToken(String accessToken) {
      this.accessToken = accessToken;
      return this;
    }

    public Builder setAccessTokenExpiryTimestamp(Long accessTokenExpiryTimestamp) {
      this.accessTokenExpiryTimestamp = accessTokenExpiryTimestamp;
      return this;
    }

    /**
     * Returns the builder to its empty state, after which build fails until applicationId is set
     * again.
     */
    @Override
    public void reset() {
      this.applicationId = null;
      this.awsAccessKey = null;
      this.awsSecretKey = null;
      this.awsHandle = null;
      this.awsRegion = null;
      this.sqsUrl = null;
      this.driverId = null;
      this.accessToken = null;
      this.accessTokenExpiryTimestamp = null;
    }

    /**
     * The check also catches a builder that was never given an applicationId or was reset.
     */
    @Override
    public SdkKey build() {
      if (applicationId == null) {
        throw new IllegalStateException("Required field 'applicationId' is missing");
      }
      return new SdkKey(this);
    }

    /**
     * Used by the adapter and has the same rule as build.
     */
    public SdkKey create() {
      if (applicationId == null) {
        throw new IllegalStateException("Required field 'applicationId' is missing");
      }
      return new SdkKey(this);
    }
  }

  /**
   * Maps the struct to and from Thrift field ids 1 to 9, with the ids and types fixed by read and
   * write.
   */
  private static final class SdkKeyAdapter implements Adapter<SdkKey, Builder> {
    @Override
    public SdkKey read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // One field is consumed per iteration until the STOP marker, so fields may arrive in any
      // order.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // A field id that matches but carries an unexpected type is skipped rather than failing
        // the read.
        switch (field.fieldId) {
          case 1:
          if (field.typeId == TType.STRING) {
            String applicationId = protocol.readString();
            builder.setApplicationId(applicationId);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 2:
          if (field.typeId == TType.STRING) {
            String awsAccessKey = protocol.readString();
            builder.setAwsAccessKey(awsAccessKey);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 3:
          if (field.typeId == TType.STRING) {
            String awsSecretKey = protocol.readString();
            builder.setAwsSecretKey(awsSecretKey);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 4:
          if (field.typeId == TType.STRING) {
            String awsHandle = protocol.readString();
            builder.setAwsHandle(awsHandle);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 5:
          if (field.typeId == TType.STRING) {
            String awsRegion = protocol.readString();
            builder.setAwsRegion(awsRegion);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 6:
          if (field.typeId == TType.STRING) {
            String sqsUrl = protocol.readString();
            builder.setSqsUrl(sqsUrl);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 7:
          if (field.typeId == TType.STRING) {
            String driverId = protocol.readString();
            builder.setDriverId(driverId);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 8:
          if (field.typeId == TType.STRING) {
            String accessToken = protocol.readString();
            builder.setAccessToken(accessToken);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 9:
          // Field 9 is the only numeric field and is read as a 64-bit integer into the boxed Long.
          if (field.typeId == TType.I64) {
            long accessTokenExpiryTimestamp = protocol.readI64();
            builder.setAccessTokenExpiryTimestamp(accessTokenExpiryTimestamp);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          // Unknown field ids are skipped, so data written with extra fields can still be read.
          default:
          ProtocolUtil.skip(protocol, field.typeId);
          break;
        }
        // Called after every field, including skipped ones, to keep the protocol in step.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Fails with IllegalStateException when the stream had no applicationId of string type.
      return builder.create();
    }

    @Override
    public SdkKey read(Protocol protocol) throws IOException {
      // Starts from a fresh builder, so no earlier values can leak into the result.
      return read(protocol, new Builder());
    }

    @Override
    public void write(Protocol protocol, SdkKey struct) throws IOException {
      protocol.writeStructBegin("SDKKey");
      // Written unconditionally because it is required and never null.
      protocol.writeFieldBegin("applicationId", 1, TType.STRING);
      protocol.writeString(struct.applicationId);
      protocol.writeFieldEnd();
      // Absent optional fields are simply omitted, and the reader leaves them null.
      if (struct.awsAccessKey != null) {
        protocol.writeFieldBegin("awsAccessKey", 2, TType.STRING);
        protocol.writeString(struct.awsAccessKey);
        protocol.writeFieldEnd();
      }
      if (struct.awsSecretKey != null) {
        protocol.writeFieldBegin("awsSecretKey", 3, TType.STRING);
        protocol.writeString(struct.awsSecretKey);
        protocol.writeFieldEnd();
      }
      if (struct.awsHandle != null) {
        protocol.writeFieldBegin("awsHandle", 4, TType.STRING);
        protocol.writeString(struct.awsHandle);
        protocol.writeFieldEnd();
      }
      if (struct.awsRegion != null) {
        protocol.writeFieldBegin("awsRegion", 5, TType.STRING);
        protocol.writeString(struct.awsRegion);
        protocol.writeFieldEnd();
      }
      if (struct.sqsUrl != null) {
        protocol.writeFieldBegin("sqsUrl", 6, TType.STRING);
        protocol.writeString(struct.sqsUrl);
        protocol.writeFieldEnd();
      }
      if (struct.driverId != null) {
        protocol.writeFieldBegin("driverId", 7, TType.STRING);
        protocol.writeString(struct.driverId);
        protocol.writeFieldEnd();
      }
      if (struct.accessToken != null) {
        protocol.writeFieldBegin("accessToken", 8, TType.STRING);
        protocol.writeString(struct.accessToken);
        protocol.writeFieldEnd();
      }
      if (struct.accessTokenExpiryTimestamp != null) {
        protocol.writeFieldBegin("accessTokenExpiryTimestamp", 9, TType.I64);
        protocol.writeI64(struct.accessTokenExpiryTimestamp);
        protocol.writeFieldEnd();
      }
      // The STOP marker ends the field list that read loops over.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }
}
