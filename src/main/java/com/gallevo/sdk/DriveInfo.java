package com.gallevo.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of a finished drive. Fields other than the ids, times and types keep their defaults for
 * {@link GallevoDriveType#INVALID} drives.
 */
public class DriveInfo {
    public String driveId;
    public String trackingId;
    public String sessionId;
    public long startTimeMillis;
    public long endTimeMillis;
    public double distanceMeters;
    /** Meters per second. */
    public double averageSpeed;
    /** Meters per second. */
    public double maxSpeed;
    public GallevoDriveType driveType;
    /**
     * Nested objects and lists start non-null and empty, so readers need no null checks, even for
     * INVALID drives.
     */
    public Score score = new Score();
    public GallevoEventRatings eventRatings = new GallevoEventRatings();
    public List<GallevoEvent> events = new ArrayList<>();
    public List<LocationPointWithTimestamp> waypoints = new ArrayList<>();
    public PhonePosition phonePosition;
    public GallevoUserMode userMode;
    /** Set only for {@link GallevoDriveType#DRIVE} drives. */
    public GallevoVehicleType vehicleType;
    public GallevoVehicleTaggingDetails vehicleTaggingDetails;
    public GallevoExtrapolationDetails extrapolationDetails;
    public GallevoInsurancePeriod insurancePeriod;
    public List<Warning> warnings = new ArrayList<>();

    /**
     * Score of a drive.
     */
    public static class Score {
        /** 0 to 100; -1 when not available. */
        public int gallevoScore = -1;
    }

    /**
     * Something unusual about a drive.
     */
    public enum Warning {
        UnexpectedTripDuration
    }

    @Override
    public String toString() {
        // getClass() names the subclass, so estimated and analyzed drives print under their own
        // names.
        return getClass().getSimpleName() + "{driveId=" + driveId + ", driveType=" + driveType
                + ", startTimeMillis=" + startTimeMillis + ", endTimeMillis=" + endTimeMillis
                + ", distanceMeters=" + distanceMeters + ", score=" + score.gallevoScore + "}";
    }
}
