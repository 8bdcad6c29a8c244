/*
 * Interface for any object that can hand out a ByteBuffer on request.
 */
package com.gallevo.sdk.internal;

import java.nio.ByteBuffer;

public interface ByteBufferSource {
    public ByteBuffer getBuffer();
}
