package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * A feature derived from the GPS points of a drive.
 */
public class GPSDerivedFeature extends DataPoint {
    public static final Creator<GPSDerivedFeature> CREATOR = new DataPointCreator<>(GPSDerivedFeature.class);

    public String name;
    public double value;

    public GPSDerivedFeature() {
    }

    /**
     * Counted as a fixed 24, however long name is, so it never grows.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 16;
    }
}
