package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.LogLevel;

/**
 * Stand-in for the native detector library's logger settings (SWIG class, library not
 * available): lines at or above the level go to the sink.
 */
public class CLoggerConfig {
    private final LogLevel level;
    private final CLoggerSink sink;

    public CLoggerConfig(LogLevel level, CLoggerSink sink) {
        this.level = level;
        this.sink = sink;
    }

    void log(LogLevel lineLevel, String message) {
        if (sink != null && lineLevel.swigValue() >= level.swigValue()) {
            sink.log(lineLevel, message);
        }
    }
}
