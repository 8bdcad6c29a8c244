package com.gallevo.sdk;

/**
 * State of the SDK.
 */
public class GallevoState {
    /**
     * Fields are public and not final, so any holder can change them.
     */
    public GallevoConfiguration gallevoConfiguration;
    public boolean isForegroundService;
    public boolean isDriveInProgress;
    /** Null when no schedule is known. */
    public GallevoShiftDetail businessHours;
    /** Null when auto tracking is not paused. */
    public Long pausedTillTimestamp;
}
