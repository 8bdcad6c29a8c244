package com.gallevo.sdk;

/**
 * Why automatic trip tracking is paused.
 */
public enum GallevoPauseAutoTrackingReason {
    USER,
    BUSINESS_HOURS,
    /**
     * Reported as the reason when tracking is not paused at all.
     */
    SDK_NOT_PAUSED
}
