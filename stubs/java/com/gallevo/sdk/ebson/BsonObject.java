package com.gallevo.sdk.ebson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the BSON encoder the SDK carries (not served): writes a map as a BSON document
 * (bsonspec.org), with strings, 32/64-bit integers, doubles, booleans, nulls, nested maps and
 * lists, into a little-endian buffer.
 */
public enum BsonObject {
    EMBEDDED;

    /** Writes a value into a buffer. */
    public interface Writer {
        void writeTo(ByteBuffer buffer, Object value);
    }

    public Writer writer() {
        return (buffer, value) -> writeDocument(buffer.order(ByteOrder.LITTLE_ENDIAN), (Map<?, ?>) value);
    }

    private static void writeDocument(ByteBuffer buffer, Map<?, ?> document) {
        int start = buffer.position();
        buffer.putInt(0);
        for (Map.Entry<?, ?> entry : document.entrySet()) {
            writeElement(buffer, String.valueOf(entry.getKey()), entry.getValue());
        }
        buffer.put((byte) 0);
        buffer.putInt(start, buffer.position() - start);
    }

    private static void writeElement(ByteBuffer buffer, String name, Object value) {
        if (value == null) {
            header(buffer, 0x0A, name);
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            header(buffer, 0x02, name);
            buffer.putInt(bytes.length + 1).put(bytes).put((byte) 0);
        } else if (value instanceof Boolean) {
            header(buffer, 0x08, name);
            buffer.put((byte) ((Boolean) value ? 1 : 0));
        } else if (value instanceof Long) {
            header(buffer, 0x12, name);
            buffer.putLong((Long) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            header(buffer, 0x10, name);
            buffer.putInt(((Number) value).intValue());
        } else if (value instanceof Number) {
            header(buffer, 0x01, name);
            buffer.putDouble(((Number) value).doubleValue());
        } else if (value instanceof Character) {
            writeElement(buffer, name, value.toString());
        } else if (value instanceof Map) {
            header(buffer, 0x03, name);
            writeDocument(buffer, (Map<?, ?>) value);
        } else if (value instanceof List) {
            header(buffer, 0x04, name);
            int start = buffer.position();
            buffer.putInt(0);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                writeElement(buffer, Integer.toString(i), list.get(i));
            }
            buffer.put((byte) 0);
            buffer.putInt(start, buffer.position() - start);
        } else {
            throw new IllegalArgumentException("Cannot write " + value.getClass() + " as BSON");
        }
    }

    private static void header(ByteBuffer buffer, int type, String name) {
        buffer.put((byte) type).put(name.getBytes(StandardCharsets.UTF_8)).put((byte) 0);
    }
}
