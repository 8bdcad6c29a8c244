package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * A log line of the SDK, kept for upload.
 */
public class SdkLog extends DataPoint {
    public static final Creator<SdkLog> CREATOR = new DataPointCreator<>(SdkLog.class);

    public String message;
    public String level;

    public SdkLog() {
    }

    /**
     * A fixed 24, so long messages count the same as short ones.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 16;
    }
}
