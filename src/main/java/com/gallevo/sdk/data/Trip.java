package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.InsurancePeriod;
import com.gallevo.sdk.internal.MountType;
import com.gallevo.sdk.internal.TripType;
import com.gallevo.sdk.internal.TripStartReason;
import com.gallevo.sdk.internal.VehicleType;

/**
 * A drive, from its start to its end.
 */
public class Trip extends DataPoint {
    /**
     * Bound to Trip; PartialTrip declares its own.
     */
    public static final Creator<Trip> CREATOR = new DataPointCreator<>(Trip.class);

    /**
     * Where a trip is in its life: recorded, ended, or analyzed after its end.
     */
    public enum TripState {
        STARTED,
        ENDED,
        ANALYZED
    }

    public long timestampEnd;
    /**
     * New trips start as STARTED; the copy constructor carries the state over.
     */
    public TripState state = TripState.STARTED;
    public String trackingId;
    public String sessionId;
    public InsurancePeriod insurancePeriod;
    public TripStartReason tripStartReason;
    public String tripEndReason;
    /** When the end of the trip was decided, which can be later than its end. */
    public long tripEndDecisionTimestamp;
    public boolean isValid;
    public TripType tripTypeV2;
    public VehicleType vehicleType;
    public boolean isDedicatedVehicleType;
    public MountType phonePosition;
    /** Meters. */
    public double distance;
    /** Seconds. */
    public double driveTime;
    /** m/s; -1 when unknown. */
    public double averageSpeed;
    /** m/s; -1 when unknown. */
    public double maxSpeed;
    /**
     * Milliseconds, unlike driveTime in seconds.
     */
    public long nonIdleTimeMillis;
    public double mountFraction;
    public int numLeftTurns;
    public int numRightTurns;
    /** Distance of the route the trip was matched to, in meters; -1 when unknown. */
    public double pgrDistance;
    /** Meters added at the start because the trip was detected late; -1 if none. */
    public double extrapolatedDistance = -1;
    public double estimatedStartLocationLatitude;
    public double estimatedStartLocationLongitude;
    public boolean isSensorDataUploaded;
    public int accelerometerFrequency;
    public String buildNumber;
    public String deviceMode;
    public String deviceVersion;
    public String deviceType;
    public int playServicesVersion;
    public String countryCode;
    public double minDriveSpeedMPS;
    public int maxIdleTimeSeconds;
    /** Version of the trip summary format. */
    public int version = 1;

    /**
     * Leaves every field at its default: state STARTED, version 1, extrapolatedDistance -1, the
     * rest 0, false or null.
     */
    public Trip() {
    }

    /**
     * Lists every field by hand; a field added to Trip and left out here is lost when a
     * PartialTrip is made from a trip.
     */
    public Trip(Trip original) {
        super(original);
        timestampEnd = original.timestampEnd;
        state = original.state;
        trackingId = original.trackingId;
        sessionId = original.sessionId;
        insurancePeriod = original.insurancePeriod;
        tripStartReason = original.tripStartReason;
        tripEndReason = original.tripEndReason;
        tripEndDecisionTimestamp = original.tripEndDecisionTimestamp;
        isValid = original.isValid;
        tripTypeV2 = original.tripTypeV2;
        vehicleType = original.vehicleType;
        isDedicatedVehicleType = original.isDedicatedVehicleType;
        phonePosition = original.phonePosition;
        distance = original.distance;
        driveTime = original.driveTime;
        averageSpeed = original.averageSpeed;
        maxSpeed = original.maxSpeed;
        nonIdleTimeMillis = original.nonIdleTimeMillis;
        mountFraction = original.mountFraction;
        numLeftTurns = original.numLeftTurns;
        numRightTurns = original.numRightTurns;
        pgrDistance = original.pgrDistance;
        extrapolatedDistance = original.extrapolatedDistance;
        estimatedStartLocationLatitude = original.estimatedStartLocationLatitude;
        estimatedStartLocationLongitude = original.estimatedStartLocationLongitude;
        isSensorDataUploaded = original.isSensorDataUploaded;
        accelerometerFrequency = original.accelerometerFrequency;
        buildNumber = original.buildNumber;
        deviceMode = original.deviceMode;
        deviceVersion = original.deviceVersion;
        deviceType = original.deviceType;
        playServicesVersion = original.playServicesVersion;
        countryCode = original.countryCode;
        minDriveSpeedMPS = original.minDriveSpeedMPS;
        maxIdleTimeSeconds = original.maxIdleTimeSeconds;
        version = original.version;
    }

    /**
     * @return true unless the trip was started by hand
     */
    public boolean isAutoStart() {
        // A null start reason also counts as an automatic start.
        return tripStartReason != TripStartReason.Manual;
    }

    /**
     * Base of 204 plus the character count of each string field, null counting 0; a 36-character
     * trackingId and sessionId with a 2-letter countryCode give 278.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 8 * 20 + 4 * 8 + 1 * 4 + length(trackingId) + length(sessionId) + length(tripEndReason)
                + length(buildNumber) + length(deviceMode) + length(deviceVersion) + length(deviceType)
                + length(countryCode);
    }

    /**
     * Counts UTF-16 chars, not encoded bytes.
     */
    private static int length(String value) {
        return value == null ? 0 : value.length();
    }
}
