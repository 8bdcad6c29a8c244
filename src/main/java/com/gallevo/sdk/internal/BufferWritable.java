/*
 * Contract for computing the byte size of a possibly null object and writing it into a ByteBuffer.
 */
package com.gallevo.sdk.internal;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

public interface BufferWritable {
    int getSize(@Nullable Object obj);

    void writeTo(ByteBuffer byteBuffer, @Nullable Object obj);
}
