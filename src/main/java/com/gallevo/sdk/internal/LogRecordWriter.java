/*
 * Adapts one SdkLogEntry to WriterCallback so FileUtils.writeWith writes that entry's JSON to the
 * supplied Writer.
 */
package com.gallevo.sdk.internal;

import java.io.IOException;
import java.io.Writer;

final class LogRecordWriter implements WriterCallback {
    final SdkLogEntry entry;

    LogRecordWriter(SdkLogEntry sdkLogEntry) {
        this.entry = sdkLogEntry;
    }

    @Override
    public final void writeTo(Writer writer) throws IOException {
        this.entry.writeJson(writer);
    }
}
