/*
 * Supplies a ByteBuffer on demand through its single getBuffer method.
 */
package com.gallevo.sdk.internal;

import java.nio.ByteBuffer;

public interface ByteBufferSupplier {
    ByteBuffer getBuffer();
}
