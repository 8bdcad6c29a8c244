package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.OriginType;

/**
 * A detector that ran during a drive.
 */
public class DetectorInfo extends DataPoint {
    public static final Creator<DetectorInfo> CREATOR = new DataPointCreator<>(DetectorInfo.class);

    public String detectorId;
    public long detectorVersion;
    public boolean isProd;
    public String modelId;
    public OriginType modelEnvironment;

    public DetectorInfo() {
    }

    /**
     * modelId and modelEnvironment are left null.
     */
    public DetectorInfo(String detectorId, long detectorVersion, boolean isProd) {
        this.detectorId = detectorId;
        this.detectorVersion = detectorVersion;
        this.isProd = isProd;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetectorInfo)) {
            return false;
        }
        DetectorInfo that = (DetectorInfo) o;
        // modelId and modelEnvironment are left out, so infos that differ only in the model are
        // equal.
        return detectorVersion == that.detectorVersion && isProd == that.isProd
                && java.util.Objects.equals(detectorId, that.detectorId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return java.util.Objects.hash(detectorId, detectorVersion, isProd);
    }

    @Override
    public int uploadSizeBytes() {
        return 8 + 33;
    }
}
