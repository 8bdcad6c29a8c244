package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * Additional data about a drive.
 */
public class TripAdditionalInfo extends DataPoint {
    public static final Creator<TripAdditionalInfo> CREATOR = new DataPointCreator<>(TripAdditionalInfo.class);

    public String tripFeaturesForDvp;

    public TripAdditionalInfo() {
    }

    /**
     * Sets the inherited timestamp along with the features.
     */
    public TripAdditionalInfo(long timestamp, String tripFeaturesForDvp) {
        this.timestamp = timestamp;
        this.tripFeaturesForDvp = tripFeaturesForDvp;
    }

    /**
     * A fixed 16, however long tripFeaturesForDvp is.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 8;
    }
}
