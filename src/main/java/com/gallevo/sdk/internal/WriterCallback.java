/*
 * Callback that writes content to a given Writer and may throw IOException.
 */
package com.gallevo.sdk.internal;

import java.io.IOException;
import java.io.Writer;

public interface WriterCallback {
  void writeTo(Writer writer) throws IOException;
}
