package com.gallevo.sdk;

/**
 * Position of the phone during a drive.
 */
public enum PhonePosition {
    MOUNT,
    /**
     * Only MOUNT is a known position; every other case falls under UNKNOWN.
     */
    UNKNOWN
}
