package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.InternalRegion;

/**
 * The driver the SDK is set up for.
 */
public class Driver extends DataPoint {
    public static final Creator<Driver> CREATOR = new DataPointCreator<>(Driver.class);

    public String userId;
    public String applicationId;
    public String installationId;
    public String groupId;
    public String attributes;
    public String brand;
    public String manufacturer;
    public String model;
    public String deviceInfo;
    public InternalRegion region;

    public Driver() {
    }

    @Override
    public int uploadSizeBytes() {
        return 8 + 80;
    }
}
