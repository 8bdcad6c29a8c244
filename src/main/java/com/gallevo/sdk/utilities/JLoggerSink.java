package com.gallevo.sdk.utilities;

import com.gallevo.sdk.cdetectorlib.CLoggerSink;
import com.gallevo.sdk.internal.GallevoLogger;
import com.gallevo.sdk.internal.LogLevel;

/**
 * Writes the crash detector library's log lines to the SDK log.
 */
public final class JLoggerSink extends CLoggerSink {
    /**
     * One shared instance; the constructor is private.
     */
    public static final JLoggerSink instance = new JLoggerSink();

    private JLoggerSink() {
    }

    @Override
    public void log(LogLevel level, String message) {
        switch (level) {
            case LOGLEVEL_ERROR:
                // The message is an argument to "%s", so percent signs in it are not read as
                // format specifiers.
                GallevoLogger.error("CDetectorLib", "log", "%s", message);
                break;
            case LOGLEVEL_WARN:
                GallevoLogger.warn("CDetectorLib", "log", "%s", message);
                break;
            case LOGLEVEL_INFO:
                GallevoLogger.info("CDetectorLib", "log", "%s", message);
                break;
            // Any other level logs at debug.
            default:
                GallevoLogger.debugTagged("CDetectorLib", "log", "%s", message);
        }
    }
}
