package com.gallevo.sdk;

/**
 * Result of a business-hours refresh.
 */
public enum GallevoBusinessHoursOperationResult {
    /**
     * Only SUCCESS means the hours were refreshed; every other value is a failure.
     */
    SUCCESS,
    SDK_NOT_SETUP,
    BUSINESS_HOURS_NOT_ENABLED,
    NO_NETWORK,
    REQUEST_TIMEOUT
}
