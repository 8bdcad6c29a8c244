package com.gallevo.sdk;

/**
 * Receives the result of a business-hours refresh.
 */
public interface GallevoRefreshBusinessHoursCallback {
    /**
     * @param shiftDetail the current shift, or null when none could be fetched
     * @param result      the result of the refresh
     */
    void onCompletion(GallevoShiftDetail shiftDetail, GallevoBusinessHoursOperationResult result);
}
