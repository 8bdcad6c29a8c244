package com.gallevo.sdk.internal;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Thrift struct of the collision detection config (the event detection config's v4 section): the
 * enabled detectors for cars and for motorcycles and the accident callback settings. Null fields
 * are omitted on write.
 */
public final class CollisionDetails implements Struct {
  /**
   * Any of the three fields may be null: read sets only the fields found in the stream, and write
   * leaves null ones out.
   */
  public final List<EnabledEventDetector> detectors;

  public final List<EnabledEventDetector> motorcycleDetectors;

  public final AccidentConfigV2 accidentConfigV2;

  public static final Adapter<CollisionDetails, CollisionDetailsBuilder> ADAPTER =
      new CollisionDetailsAdapter();

  CollisionDetails(CollisionDetailsBuilder builder) {
    // The lists are stored as given, not copied, so changing a list after build also changes this
    // struct.
    this.detectors = builder.detectors;
    this.motorcycleDetectors = builder.motorcycleDetectors;
    this.accidentConfigV2 = builder.accidentConfigV2;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof CollisionDetails)) {
      return false;
    }
    CollisionDetails that = (CollisionDetails) other;
    // Lists compare element by element, so equal detectors in a different order make the structs
    // unequal.
    return Objects.equals(detectors, that.detectors)
        && Objects.equals(motorcycleDetectors, that.motorcycleDetectors)
        && Objects.equals(accidentConfigV2, that.accidentConfigV2);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(detectors, motorcycleDetectors, accidentConfigV2);
  }

  @Override
  public final String toString() {
    return "CollisionDetails{detectors=" + detectors + ", motorcycle_detectors="
        + motorcycleDetectors + ", accident_config_v2=" + accidentConfigV2 + "}";
  }

  @Override
  public final void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class CollisionDetailsBuilder implements StructBuilder<CollisionDetails> {
    private List<EnabledEventDetector> detectors;

    private List<EnabledEventDetector> motorcycleDetectors;

    private AccidentConfigV2 accidentConfigV2;

    public CollisionDetailsBuilder() {
    }

    public final CollisionDetailsBuilder setDetectors(List<EnabledEventDetector> detectors) {
      this.detectors = detectors;
      return this;
    }

    public final CollisionDetailsBuilder setMotorcycleDetectors(
        List<EnabledEventDetector> motorcycleDetectors) {
      this.motorcycleDetectors = motorcycleDetectors;
      return this;
    }

    public final CollisionDetailsBuilder setAccidentConfigV2(AccidentConfigV2 accidentConfigV2) {
      this.accidentConfigV2 = accidentConfigV2;
      return this;
    }

    @Override
    public final void reset() {
      // Clearing every field lets one builder be reused for another read without old values
      // carrying over.
      detectors = null;
      motorcycleDetectors = null;
      accidentConfigV2 = null;
    }

    @Override
    public final CollisionDetails build() {
      return new CollisionDetails(this);
    }
  }

  private static final class CollisionDetailsAdapter
      implements Adapter<CollisionDetails, CollisionDetailsBuilder> {
    @Override
    public final CollisionDetails read(Protocol protocol) throws IOException {
      // A fresh builder for each read, so nothing from an earlier struct leaks in.
      return read(protocol, new CollisionDetailsBuilder());
    }

    @Override
    public final CollisionDetails read(Protocol protocol, CollisionDetailsBuilder builder)
        throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // STOP ends the struct, and no field id comes with it.
        if (field.typeId == TType.STOP) {
          break;
        }
        // The ids 1, 2 and 3 must match those in write. A known id with an unexpected type, or any
        // unknown id, is skipped so that data from another schema version still reads.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.LIST) {
              builder.setDetectors(readDetectors(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.LIST) {
              builder.setMotorcycleDetectors(readDetectors(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRUCT) {
              builder.setAccidentConfigV2(AccidentConfigV2.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        // Called for skipped fields as well, so every field read is paired with an end.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    private static List<EnabledEventDetector> readDetectors(Protocol protocol) throws IOException {
      ListMetadata listMetadata = protocol.readListBegin();
      List<EnabledEventDetector> list = new ArrayList<>(listMetadata.size);
      // Reads exactly the declared number of elements, each one a whole EnabledEventDetector.
      for (int i = 0; i < listMetadata.size; i++) {
        list.add(EnabledEventDetector.ADAPTER.read(protocol));
      }
      protocol.readListEnd();
      return list;
    }

    private static void writeDetectors(Protocol protocol, List<EnabledEventDetector> list)
        throws IOException {
      // Always declared as a list of STRUCT, the element type readDetectors reads back.
      protocol.writeListBegin(TType.STRUCT, list.size());
      for (EnabledEventDetector detector : list) {
        EnabledEventDetector.ADAPTER.write(protocol, detector);
      }
      protocol.writeListEnd();
    }

    @Override
    public final void write(Protocol protocol, CollisionDetails struct) throws IOException {
      protocol.writeStructBegin("CollisionDetails");
      // A null field is left out of the stream entirely, so reading it back leaves that field null
      // as well.
      if (struct.detectors != null) {
        protocol.writeFieldBegin("detectors", 1, TType.LIST);
        writeDetectors(protocol, struct.detectors);
        protocol.writeFieldEnd();
      }
      if (struct.motorcycleDetectors != null) {
        protocol.writeFieldBegin("motorcycle_detectors", 2, TType.LIST);
        writeDetectors(protocol, struct.motorcycleDetectors);
        protocol.writeFieldEnd();
      }
      if (struct.accidentConfigV2 != null) {
        protocol.writeFieldBegin("accident_config_v2", 3, TType.STRUCT);
        AccidentConfigV2.ADAPTER.write(protocol, struct.accidentConfigV2);
        protocol.writeFieldEnd();
      }
      // The field stop is what ends the reader's loop; without it the reader would run on into the
      // following data.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }
}
