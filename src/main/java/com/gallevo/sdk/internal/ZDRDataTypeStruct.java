/*
 * Wraps a single optional DataType as a Thrift struct and encodes it through the shared ADAPTER.
 * On the wire the type is field 1, an I32 holding DataType.value. Reading maps that number back
 * with DataType.findByValue and fills a builder, whose build() produces the struct. A null
 * dataType is simply left out when written.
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

public final class ZDRDataTypeStruct implements Struct {
	public static final Adapter<ZDRDataTypeStruct, ZDRDataTypeStructBuilder> ADAPTER =  new ZDRDataTypeStructAdapter();

	/**
	 * Null when unset, or when the number that was read matched no DataType.
	 */
	public final DataType dataType;


	ZDRDataTypeStruct(ZDRDataTypeStructBuilder builder) {
		this.dataType = builder.dataType;
	}


  @Override
  public boolean equals(Object obj) {
	if (this == obj) return true;
    if (obj == null) return false;
    if (!(obj instanceof ZDRDataTypeStruct)) return false;
    ZDRDataTypeStruct that = (ZDRDataTypeStruct) obj;
	return (this.dataType == that.dataType || (this.dataType != null && this.dataType.equals(that.dataType)));
  }

					  @Override
  public int hashCode() {
    // XORs the field's hash (0 when null) into a fixed seed, then multiplies by a fixed constant.
    int hashCode = 0x01000193;
	hashCode = hashCode ^ (dataType == null ? 0 : dataType.hashCode());
	hashCode *= 0x811c9dc5;
	return hashCode;
  }

  @Override
  public String toString() {
	StringBuilder builder = new StringBuilder();
	builder.append("ZDRDataTypeStruct{");
	builder.append("dataType=").append(dataType);
	builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }
  
  private static final class ZDRDataTypeStructAdapter implements Adapter<ZDRDataTypeStruct, ZDRDataTypeStructBuilder> {
    /**
     * Unknown ids and a field 1 with a non-I32 type are skipped. The caller's builder is not
     * reset, so a missing or unrecognised field 1 leaves its previous dataType in place.
     */
    @Override
    public final ZDRDataTypeStruct read(Protocol protocol, ZDRDataTypeStructBuilder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.I32) {
				DataType _dataType_item;

							int dataTypeInt = protocol.readI32();
							// When findByValue yields null the setter is skipped, so the builder
							// keeps its current value.
							_dataType_item = DataType.findByValue(dataTypeInt);
              if (_dataType_item != null) {
                builder.setDataType(_dataType_item);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public final ZDRDataTypeStruct read(Protocol protocol) throws IOException {
      // A fresh builder starts with a null dataType, so input without a usable field 1 yields a
      // struct whose dataType is null.
      return read(protocol, new ZDRDataTypeStructBuilder());
    }

    @Override
    public final void write(Protocol protocol, ZDRDataTypeStruct struct) throws IOException {
      protocol.writeStructBegin("ZDRDataTypeStruct");
		if (struct.dataType != null) {
        protocol.writeFieldBegin("dataType", 1, TType.I32);
				// Writes the enum's numeric value, which is the form read converts back with
				// findByValue.
				protocol.writeI32((int) struct.dataType.value);
        protocol.writeFieldEnd();
		}
	  protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * The setter returns the builder for chaining, and reset() returns it to the empty state a new
   * builder has.
   */
  public static final class ZDRDataTypeStructBuilder implements StructBuilder<ZDRDataTypeStruct> {
	private DataType dataType;

    public ZDRDataTypeStructBuilder() {
    }

    public ZDRDataTypeStructBuilder setDataType(DataType dataType) {
      this.dataType = dataType;
      return this;
    }

    @Override
    public void reset() {
      this.dataType = null;
    }

    @Override
    public ZDRDataTypeStruct build() {
      return new ZDRDataTypeStruct(this);
    }
  }
}
