package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.PauseSource;
import com.gallevo.sdk.internal.ReportingMode;

/**
 * A span in which automatic trip tracking was paused.
 */
public class PauseTrackingInfo extends DataPoint {
    public static final Creator<PauseTrackingInfo> CREATOR = new DataPointCreator<>(PauseTrackingInfo.class);

    public long pausedAtTimestamp;
    public long resumedAtTimestamp;
    public PauseSource pauseSource;
    public ReportingMode pauseReason;

    public PauseTrackingInfo() {
    }

    /**
     * Sets only the pause fields; the inherited timestamp is left at its default.
     */
    public PauseTrackingInfo(long pausedAtTimestamp, long resumedAtTimestamp, PauseSource pauseSource, ReportingMode pauseReason) {
        this.pausedAtTimestamp = pausedAtTimestamp;
        this.resumedAtTimestamp = resumedAtTimestamp;
        this.pauseSource = pauseSource;
        this.pauseReason = pauseReason;
    }

    /**
     * A fixed 40, whatever the source and reason are.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 32;
    }
}
