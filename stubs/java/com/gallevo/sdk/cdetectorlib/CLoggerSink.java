package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.LogLevel;

/**
 * Stand-in for the native detector library's log sink (SWIG director class, library not
 * available): the detector hands its log lines to it.
 */
public abstract class CLoggerSink {
    public abstract void log(LogLevel level, String message);
}
