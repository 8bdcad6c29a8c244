package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

public final class Segment {
    public long lastTimestamp = -1L;

    public long previousTimestamp = -1L;

    public GPS previousGps;

    public GPS latestGps;

    // The span in milliseconds and the fixes at its two ends, as the movement trackers and the
    // phone use and phone tap detectors set and read them; unset bounds are -1.
    public long start = -1L;

    public long end = -1L;

    public GPS startLocation;

    public GPS endLocation;

    /**
     * Only the latest values move; previousTimestamp and previousGps are left to callers.
     */
    public final void update(GPS gps) {
        this.lastTimestamp = gps.timestamp;
        this.latestGps = gps;
    }

    /**
     * Collapses the span onto one fix, which becomes both its start and its end; null clears it.
     */
    public final void restartFrom(GPS gps) {
        this.startLocation = gps;
        this.endLocation = gps;
        this.start = gps == null ? -1L : gps.timestamp;
        this.end = this.start;
    }
}
