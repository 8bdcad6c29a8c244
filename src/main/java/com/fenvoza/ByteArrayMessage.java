/*
 * Message whose payload is one byte array, read and written as a single array; writeData ignores
 * the name compressor and the checksum flag, so both modes encode the same bytes.
 */
package com.fenvoza;

public class ByteArrayMessage extends ActionBase {
    public byte[] data;

    @Override
    public void readData(WireReader decoder) {
        this.data = decoder.readByteArray();
    }

    @Override
    public void writeData(WireWriter encoder, NameCompressor context, boolean asChecksum) {
        encoder.writeByteArray(this.data);
    }

    @Override
    public ActionBase createEmpty() {
        return new ByteArrayMessage();
    }

    @Override
    public String dataToString() {
        return bytesToString(this.data);
    }
}
