/*
 * Holds four accident-reporting settings as an immutable Thrift struct and converts it to and from
 * a Thrift Protocol. Each instance is built from an AccidentConfigV2Builder, whose constructor
 * preloads defaults. The adapter's read starts from such a builder, fills in each field it finds
 * in the stream, then calls build(), so any field that is absent or unreadable on the wire keeps
 * its default. Writing goes the other way through the same shared ADAPTER and emits only non-null
 * fields, under ids 1 to 4. equals, hashCode and toString all cover the same four fields.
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

public final class AccidentConfigV2 implements Struct {
  /**
   * Controls whether the intermediate confidences are sent to a callback.
   */
  public final Boolean sendIntermediateCallback;

  /**
   * Controls whether to send the confidence number to a callback.
   */
  public final Boolean sendConfidenceNumber;

  /**
   * Accident level used for raw data upload.
   */
  public final AccidentLevel accidentLevelForRawDataUpload;

  /**
   * Controls whether to send a max accuracy confirmation callback for accidents.
   */
  public final Boolean sendMaxAccuracyConfirmationCallback;

  /**
   * Single adapter shared by write() and by readers. It has no fields, so no state carries over
   * between calls.
   */
  public static final Adapter<AccidentConfigV2, AccidentConfigV2Builder> ADAPTER = new AccidentConfigV2Adapter();

  /**
   * Copies the builder's current values, so the builder can be changed or reset afterwards without
   * affecting this instance. Null values are copied as they are.
   */
  AccidentConfigV2(AccidentConfigV2Builder builder) {
    this.sendIntermediateCallback = builder.sendIntermediateCallback;
    this.sendConfidenceNumber = builder.sendConfidenceNumber;
    this.accidentLevelForRawDataUpload = builder.accidentLevelForRawDataUpload;
    this.sendMaxAccuracyConfirmationCallback = builder.sendMaxAccuracyConfirmationCallback;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof AccidentConfigV2)) return false;
    AccidentConfigV2 that = (AccidentConfigV2) other;
    // Each field is compared null-safely: two nulls match, a null and a value do not, and
    // otherwise the field's equals() decides.
    return (this.sendIntermediateCallback == that.sendIntermediateCallback || (this.sendIntermediateCallback != null && this.sendIntermediateCallback.equals(that.sendIntermediateCallback)))
 && (this.sendConfidenceNumber == that.sendConfidenceNumber || (this.sendConfidenceNumber != null && this.sendConfidenceNumber.equals(that.sendConfidenceNumber)))
 && (this.accidentLevelForRawDataUpload == that.accidentLevelForRawDataUpload || (this.accidentLevelForRawDataUpload != null && this.accidentLevelForRawDataUpload.equals(that.accidentLevelForRawDataUpload)))
 && (this.sendMaxAccuracyConfirmationCallback == that.sendMaxAccuracyConfirmationCallback || (this.sendMaxAccuracyConfirmationCallback != null && this.sendMaxAccuracyConfirmationCallback.equals(that.sendMaxAccuracyConfirmationCallback)));
  }

  @Override
  public int hashCode() {
    // Folds the fields in declaration order: XOR the field's hash into h, then multiply, letting
    // int overflow wrap. A null field contributes 0, so instances that are equal under equals()
    // always get the same hash.
    int h = 16777619;
    h = (h ^ (sendIntermediateCallback == null ? 0 : this.sendIntermediateCallback.hashCode())) * -2128831035;
    h = (h ^ (sendConfidenceNumber == null ? 0 : this.sendConfidenceNumber.hashCode())) * -2128831035;
    h = (h ^ (accidentLevelForRawDataUpload == null ? 0 : this.accidentLevelForRawDataUpload.hashCode())) * -2128831035;
    h = (h ^ (sendMaxAccuracyConfirmationCallback == null ? 0 : this.sendMaxAccuracyConfirmationCallback.hashCode())) * -2128831035;
    return h;
  }

  @Override
  public String toString() {
    // Labels each value with its Thrift wire name; null fields print as null.
    return Strings.startBuilder("AccidentConfigV2{send_intermediate_callback=")
        .append(this.sendIntermediateCallback)
        .append(", send_confidence_number=").append(this.sendConfidenceNumber)
        .append(", accident_level_for_raw_data_upload=").append(this.accidentLevelForRawDataUpload)
        .append(", send_max_accuracy_confirmation_callback=").append(this.sendMaxAccuracyConfirmationCallback)
        .append("}").toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class AccidentConfigV2Adapter implements Adapter<AccidentConfigV2, AccidentConfigV2Builder> {
    @Override
    public AccidentConfigV2 read(Protocol protocol) throws IOException {
      // Starts from a fresh builder, so fields missing from the stream come out as the builder
      // defaults, not as null.
      return read(protocol, new AccidentConfigV2Builder());
    }

    /**
     * Reads into a builder supplied by the caller, so fields absent from the stream keep whatever
     * that builder already holds. A field id that appears twice ends up with the later value.
     */
    public AccidentConfigV2 read(Protocol protocol, AccidentConfigV2Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // The STOP field header marks the end of the struct; no readFieldEnd is done for it.
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
          // send_intermediate_callback
          if (field.typeId == TType.BOOL) {
            boolean sendIntermediateCallback = protocol.readBool();
            builder.setSendIntermediateCallback(sendIntermediateCallback);
          } else {
            // A field id with an unexpected wire type is skipped whole, so the next readFieldBegin
            // lands on a field header.
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 2:
          // send_confidence_number
          if (field.typeId == TType.BOOL) {
            builder.setSendConfidenceNumber(Boolean.valueOf(protocol.readBool()));
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 3:
          // accident_level_for_raw_data_upload
          if (field.typeId == TType.I32) {
            int tmpAccidentLevelForRawDataUpload = protocol.readI32();
            // An i32 with no matching AccidentLevel gives null and is dropped. The builder keeps
            // the level it already holds, which is HighSeverityNearAccident for a fresh one.
            AccidentLevel accidentLevelForRawDataUpload = AccidentLevel.findByValue(tmpAccidentLevelForRawDataUpload);
            if (accidentLevelForRawDataUpload != null) {
              builder.setAccidentLevelForRawDataUpload(accidentLevelForRawDataUpload);
            }
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 4:
          // send_max_accuracy_confirmation_callback
          if (field.typeId == TType.BOOL) {
            boolean sendMaxAccuracyConfirmationCallback = protocol.readBool();
            builder.setSendMaxAccuracyConfirmationCallback(sendMaxAccuracyConfirmationCallback);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          default:
          // Unknown field ids are skipped the same way, so streams that carry extra fields still
          // parse.
          ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, AccidentConfigV2 struct) throws IOException {
      protocol.writeStructBegin("AccidentConfigV2");
      // Null fields are left off the wire. Example: a struct built with
      // setSendIntermediateCallback(null) writes no field 1, and reading it back gives false from
      // the builder default, so a null does not survive the round trip.
      if (struct.sendIntermediateCallback != null) {
        protocol.writeFieldBegin("send_intermediate_callback", 1, TType.BOOL);
        BoolWriter.writeBool(struct.sendIntermediateCallback, protocol);
      }
      if (struct.sendConfidenceNumber != null) {
        protocol.writeFieldBegin("send_confidence_number", 2, TType.BOOL);
        BoolWriter.writeBool(struct.sendConfidenceNumber, protocol);
      }
      if (struct.accidentLevelForRawDataUpload != null) {
        protocol.writeFieldBegin("accident_level_for_raw_data_upload", 3, TType.I32);
        // The enum is written as its numeric value, which findByValue maps back on read.
        protocol.writeI32(struct.accidentLevelForRawDataUpload.value);
        protocol.writeFieldEnd();
      }
      if (struct.sendMaxAccuracyConfirmationCallback != null) {
        protocol.writeFieldBegin("send_max_accuracy_confirmation_callback", 4, TType.BOOL);
        BoolWriter.writeBool(struct.sendMaxAccuracyConfirmationCallback, protocol);
      }
      // The STOP marker has to come last, because read relies on it to leave its loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  public static final class AccidentConfigV2Builder implements StructBuilder<AccidentConfigV2> {
    private Boolean sendIntermediateCallback;

    private Boolean sendConfidenceNumber;

    private AccidentLevel accidentLevelForRawDataUpload;

    private Boolean sendMaxAccuracyConfirmationCallback;

    /**
     * Defaults for every fresh builder: both send flags false, raw-data upload level
     * HighSeverityNearAccident, and the max-accuracy confirmation callback true.
     */
    public AccidentConfigV2Builder() {
      this.sendIntermediateCallback = false;
      sendConfidenceNumber = false;
      this.accidentLevelForRawDataUpload = AccidentLevel.HighSeverityNearAccident;
      this.sendMaxAccuracyConfirmationCallback = true;
    }

    public AccidentConfigV2Builder setSendIntermediateCallback(Boolean sendIntermediateCallback) {
      this.sendIntermediateCallback = sendIntermediateCallback;
      return this;
    }

    public AccidentConfigV2Builder setSendConfidenceNumber(Boolean sendConfidenceNumber) {
      this.sendConfidenceNumber = sendConfidenceNumber;
      return this;
    }

    public AccidentConfigV2Builder setAccidentLevelForRawDataUpload(AccidentLevel level) {
      this.accidentLevelForRawDataUpload = level;
      return this;
    }

    public AccidentConfigV2Builder setSendMaxAccuracyConfirmationCallback(Boolean sendMaxAccuracyConfirmationCallback) {
      this.sendMaxAccuracyConfirmationCallback = sendMaxAccuracyConfirmationCallback;
      return this;
    }

    @Override
    public void reset() {
      // Restores the same four defaults as the constructor, so a reused builder behaves like a new
      // one.
      this.sendIntermediateCallback = false;
      this.sendConfidenceNumber = false;
      this.accidentLevelForRawDataUpload = AccidentLevel.HighSeverityNearAccident;
      this.sendMaxAccuracyConfirmationCallback = true;
    }

    @Override
    public AccidentConfigV2 build() {
      return new AccidentConfigV2(this);
    }
  }
}
