package com.fenvoza;

import android.util.Log;

/**
 * The SDK's log: a tag followed by any number of parts, joined with " | ".
 */
public final class Logger {
    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    /**
     * log, logCall and logWithDetail log at debug level, write at info, and writeDetail at
     * verbose.
     */
    public static void log(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void logCall(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void logWithDetail(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void write(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void writeDetail(String tag, Object... parts) {
        Log.v(tag, join(parts));
    }

    private static String join(Object[] parts) {
        // For example, ("up", 3) gives "up | 3". Null parts print "null", and no parts give an
        // empty message.
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // The check is on length, not position, so an empty first part adds no separator: ("",
            // "x") gives "x".
            if (sb.length() > 0) sb.append(" | ");
            sb.append(part);
        }
        return sb.toString();
    }
}
