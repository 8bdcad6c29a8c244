package com.gallevo.sdk.internal;

/**
 * Something that happened at a point in time.
 */
public interface Timestamped {
    /**
     * @return the time in milliseconds since the epoch
     */
    long getTimestamp();
}
