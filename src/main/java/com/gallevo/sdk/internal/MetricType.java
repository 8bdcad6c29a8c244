/*
 * Metric categories, each tagged with a fixed integer code that findByValue maps back to the
 * constant.
 */
package com.gallevo.sdk.internal;

public enum MetricType implements ValueEnum {
    NetworkUsage(0),
    GpsUsage(1),
    RecognizedActivityUsage(2),
    CPU(3),
    Geofence(4),
    InDetectionState(5),
    DistanceFromPreviousTrip(6),
    GeofenceRemoval(7),
    SignificantLocationIgnore(8),
    JobScheduler(9),
    TripStateMachineTransition(10),
    DriveResume(11),
    StorageUsage(12),
    PlayApiClient(13),
    PublicApiInstrumentation(14),
    CollisionCallbackLatency(15);

    /**
     * Codes outside 0 to 15 return null, so callers must handle a missing type. A new constant
     * needs a matching case here, or its code will decode to null.
     */
    public static MetricType findByValue(int val) {
        switch (val) {
            case 0:
                return NetworkUsage;
            case 1:
                return GpsUsage;
            case 2:
                return RecognizedActivityUsage;
            case 3:
                return CPU;
            case 4:
                return Geofence;
            case 5:
                return InDetectionState;
            case 6:
                return DistanceFromPreviousTrip;
            case 7:
                return GeofenceRemoval;
            case 8:
                return SignificantLocationIgnore;
            case 9:
                return JobScheduler;
            case 10:
                return TripStateMachineTransition;
            case 11:
                return DriveResume;
            case 12:
                return StorageUsage;
            case 13:
                return PlayApiClient;
            case 14:
                return PublicApiInstrumentation;
            case 15:
                return CollisionCallbackLatency;
        }
        return null;
    }

    private MetricType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Must stay unique per constant, because findByValue relies on each code naming exactly one
     * type.
     */
    public final int value;
}
