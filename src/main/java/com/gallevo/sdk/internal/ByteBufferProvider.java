package com.gallevo.sdk.internal;

import java.nio.ByteBuffer;

/**
 * Source of a ByteBuffer holding data.
 */
public interface ByteBufferProvider {

  /**
   * Returns a {@link ByteBuffer} containing the data
   */
  ByteBuffer getBuffer();
}
