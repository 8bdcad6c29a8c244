package com.gallevo.sdk;

/**
 * Result of resuming automatic trip tracking.
 */
public enum GallevoResumeAutoTrackingResult {
    SUCCESS,
    /**
     * Returned when resuming is asked before the SDK is set up.
     */
    SDK_NOT_SETUP
}
