/*
 * Adapts a LogHeader to WriterCallback so FileUtils.writeWith can write the header to the supplied
 * Writer.
 */
package com.gallevo.sdk.internal;

import java.io.IOException;
import java.io.Writer;

final class LogHeaderWriter implements WriterCallback {
    final LogHeader header;

    LogHeaderWriter(LogHeader logHeader) {
        this.header = logHeader;
    }

    @Override
    public final void writeTo(Writer writer) throws IOException {
        this.header.writeTo(writer);
    }
}
