package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPointBuilder;

/**
 * A location fix taken at high frequency during a drive.
 */
public class HighFreqGps extends GPS {
    /**
     * Bound to HighFreqGps, not the creator inherited from GPS.
     */
    public static final Creator<HighFreqGps> CREATOR = new DataPointCreator<>(HighFreqGps.class);


    public HighFreqGps() {
    }

    public HighFreqGps(GPS original) {
        super(original);
    }

    /**
     * Builds a HighFreqGps from a GPS fix.
     */
    public static class Builder extends DataPointBuilder<HighFreqGps> {
        private final HighFreqGps point;

        public Builder(GPS gps) {
            point = new HighFreqGps(gps);
        }

        /**
         * Returns the instance made in the constructor; every call gives the same object.
         */
        @Override
        public HighFreqGps build() {
            return point;
        }
    }

    @Override
    public int uploadSizeBytes() {
        return super.uploadSizeBytes() + 0;
    }
}
