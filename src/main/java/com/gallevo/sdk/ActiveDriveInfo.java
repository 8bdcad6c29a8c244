package com.gallevo.sdk;

/**
 * The drive in progress.
 */
public class ActiveDriveInfo {
    public String driveId;
    public String trackingId;
    public String sessionId;
    public long startTimeMillis;
    /** Meters per second; -1 when there is no recent location. */
    public double currentSpeed;
    /**
     * Unlike currentSpeed, distanceMeters has no -1 marker for unknown.
     */
    public double distanceMeters;
    public LocationPoint currentLocation;
    public GallevoInsurancePeriod insurancePeriod;
}
