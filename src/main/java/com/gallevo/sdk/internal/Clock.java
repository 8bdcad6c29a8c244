/*
 * Gives a wall-clock time in milliseconds that advances with the device's monotonic
 * elapsed-realtime clock, so later changes to the system clock do not shift it. The static methods
 * delegate to one shared source, which records a wall time and an elapsed time once; each reading
 * adds the elapsed time since then to that wall time.
 */
package com.gallevo.sdk.internal;

import android.os.SystemClock;

import java.util.Date;

public final class Clock {
    private static TimeSource source = new SystemClockSource();

    public interface TimeSource {
    }

    // Wall-clock time derived from the monotonic clock, anchored when the class is loaded.
    private static final class SystemClockSource implements TimeSource {
        private static final long wallClockBase = new Date().getTime();
        private static final long elapsedBase = SystemClock.elapsedRealtime();

        private SystemClockSource() {
        }

        public final long currentTimeMillis() {
            // Example: with anchors of wall time 1,000,000 and elapsed time 5,000, an elapsed
            // reading of 6,500 returns 1,001,500.
            return (SystemClock.elapsedRealtime() - elapsedBase) + wallClockBase;
        }

        public final long toWallTime(long elapsedRealtime) {
            return (elapsedRealtime - elapsedBase) + wallClockBase;
        }
    }

    public static long currentTimeMillis() {
        // The TimeSource interface declares no methods, so the shared source is cast to the
        // concrete class to reach them.
        return ((SystemClockSource) source).currentTimeMillis();
    }

    /**
     * Reading source runs Clock's static setup, which builds the source and fixes its anchors now
     * rather than at the first reading.
     */
    public static void ensureInitialized() {
        source.getClass();
    }

    public static long toWallTime(long elapsedRealtime) {
        return ((SystemClockSource) source).toWallTime(elapsedRealtime);
    }
}
