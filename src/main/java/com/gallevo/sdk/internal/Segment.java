package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

public final class Segment {
    public long lastTimestamp = -1L;

    public long previousTimestamp = -1L;

    public GPS previousGps;

    public GPS latestGps;

    /**
     * Only the latest values move; previousTimestamp and previousGps are left to callers.
     */
    public final void update(GPS gps) {
        this.lastTimestamp = gps.timestamp;
        this.latestGps = gps;
    }
}
