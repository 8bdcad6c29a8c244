package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

/**
 * A span of time, in milliseconds, with the GPS fixes at its two ends when known. Unset bounds
 * are -1 and unset fixes null.
 */
public final class Segment {
    public long start = -1L;

    public long end = -1L;

    public GPS startLocation;

    public GPS endLocation;

    /**
     * Collapses the segment onto one fix, which becomes both its start and its end; null clears it.
     */
    public final void restartFrom(GPS gps) {
        this.startLocation = gps;
        this.endLocation = gps;
        this.start = gps == null ? -1L : gps.timestamp;
        this.end = this.start;
    }
}
