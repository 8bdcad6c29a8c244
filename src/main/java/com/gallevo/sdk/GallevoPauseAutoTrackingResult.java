package com.gallevo.sdk;

/**
 * Result of pausing automatic trip tracking.
 */
public enum GallevoPauseAutoTrackingResult {
    SUCCESS,
    SDK_NOT_SETUP,
    /**
     * The resumption time stamp given for the pause had already passed.
     */
    EXPIRED_RESUMPTION_TIME_STAMP
}
