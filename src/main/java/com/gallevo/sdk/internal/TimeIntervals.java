/*
 * Constants for common time spans in milliseconds, computed once through TimeUnit and exposed
 * through static getters.
 */
package com.gallevo.sdk.internal;

import java.util.concurrent.TimeUnit;

public final class TimeIntervals {

    private static final long oneSecondMillis = TimeUnit.SECONDS.toMillis(1);
    /**
     * 60 seconds, so 60000.
     */
    private static final long oneMinuteMillis = TimeUnit.SECONDS.toMillis(60);

    public static final int ZERO = 0;

    public static long getOneMinuteMillis() {
        return oneMinuteMillis;
    }

    public static long getOneSecondMillis() {
        return oneSecondMillis;
    }
}
