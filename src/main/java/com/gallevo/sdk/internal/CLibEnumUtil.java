/*
 * Translates SDK trip start and end reasons into the detector library's start mode and end reason
 * values, and logs any reason that has no mapping. Both methods are static and keep no state.
 */
package com.gallevo.sdk.internal;

public final class CLibEnumUtil {
    /**
     * Manual maps to MANUAL and every listed automatic trigger maps to AUTO. Any other value is
     * logged and yields null, so callers must handle a null mode. A null argument throws
     * NullPointerException at the switch.
     */
    public static TripStartMode toCTripStartReason(TripStartReason tripStartReason) {
        switch (tripStartReason) {

            case Manual:
                return TripStartMode.MANUAL;
            case Auto:
            case GeofenceBreach:
            case Bluetooth:
            case GoogleActivity:
            case InvalidGeofence:
            case SignificantLocation:
            case NoActivityDisplacement:
            case NoPowerLocationDisplacement:
            case HighPowerLocationDisplacement:
            case Beacon:
            case GoogleActivityTransition:
            case HmsActivityTransition:
                return TripStartMode.AUTO;
            default:
                GallevoLogger.debugTagged(
                        "CLibEnumUtil",
                        "getCTripStartReason",
                        "Cannot map SDK TripStartReason: " + tripStartReason + " to clib",
                        new Object[0]);
                return null;
        }
    }

    /**
     * Unlike the start mapping, this method never returns null: a null reason, and any reason
     * without its own case, becomes OTHER.
     */
    public static TripEndReason toCTripEndReason(DriveEndReason driveEndReason) {
        if (driveEndReason == null) {
            return TripEndReason.OTHER;
        }
        // Only ManualStop, WalkingDetector and DriveTimeout get their own library values. Every
        // other listed reason collapses to OTHER.
        switch (driveEndReason) {

            case ManualStop:
                return TripEndReason.MANUAL;
            case AutoOff:
            case BusinessHours:
                return TripEndReason.OTHER;
            case InvalidTrip:
            case ManualStart:
            case LowDisplacement:
            case FalseDetection:
            case WalkingActivity:
            case EndedOnPause:
                return TripEndReason.OTHER;
            case WalkingDetector:
                return TripEndReason.WALKING;
            case DriveTimeout:
                return TripEndReason.TIMEOUT;
            case MaxTripTime:
            case PartialTrip:
            case Teardown:
                return TripEndReason.OTHER;
            default:
                GallevoLogger.debugTagged(
                        "CLibEnumUtil",
                        "getCTripEndReason",
                        "Incorrect trip end reason: " + driveEndReason,
                        new Object[0]);
                return TripEndReason.OTHER;
        }
    }
}
