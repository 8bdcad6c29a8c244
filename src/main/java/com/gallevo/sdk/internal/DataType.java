/*
 * Maps each kind of SDK data record to a fixed integer code and back. Each constant stores its
 * code in value, which getValue returns for the ValueEnum contract, and findByValue does the
 * reverse lookup with a chain of equality checks. The codes are not contiguous: 28 to 30 have no
 * constant, so a lookup for any of them, like any other unknown code, returns null.
 */
package com.gallevo.sdk.internal;

public enum DataType implements ValueEnum {
    Trip(1),
    Event(2),
    Battery(3),
    Motion(4),
    GPS(5),
    GeoFence(6),
    Driver(7),
    ClientSnapshot(8),
    RecognizedActivity(9),
    ClientApplicationSettings(10),
    AccidentMotion(11),
    RawAccelerometer(12),
    RawGravity(13),
    AccidentRawAccelerometer(14),
    AccidentRawGravity(15),
    SdkLog(16),
    TripSummary(17),
    AccidentSummary(18),
    SpeedBand(19),
    SdkMetric(20),
    TripFeedback(21),
    EventFeedback(22),
    SpeedLimitQueryPoint(23),
    Fare(24),
    TripTrailPoint(25),
    InsurancePeriodEvent(26),
    PhoneScreenTap(27),
    CPUData(31),
    Barometer(32),
    ProcessedDebugData(33),
    SdkHealth(34),
    PauseTrackingInfo(35),
    DistractedDrivingPhoneState(36);

    /**
     * Numeric code for the constant and the value findByValue matches against, so changing one
     * here changes which constant that code decodes to.
     */
    public final int value;

    DataType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Returns the constant whose code equals value, or null when none does. For example, 25 gives
     * TripTrailPoint, while 0, 29 or 40 give null, so callers must handle null. A new constant
     * needs its own branch here, because nothing derives this lookup from the enum's declarations.
     */
    public static DataType findByValue(int value) {
        if (value == 1) {
            return Trip;
        }
        if (value == 2) {
            return Event;
        }
        if (value == 3) {
            return Battery;
        }
        if (value == 4) {
            return Motion;
        }
        if (value == 5) {
            return GPS;
        }
        if (value == 6) {
            return GeoFence;
        }
        if (value == 7) {
            return Driver;
        }
        if (value == 8) {
            return ClientSnapshot;
        }
        if (value == 9) {
            return RecognizedActivity;
        }
        if (value == 10) {
            return ClientApplicationSettings;
        }
        if (value == 11) {
            return AccidentMotion;
        }
        if (value == 12) {
            return RawAccelerometer;
        }
        if (value == 13) {
            return RawGravity;
        }
        if (value == 14) {
            return AccidentRawAccelerometer;
        }
        if (value == 15) {
            return AccidentRawGravity;
        }
        if (value == 16) {
            return SdkLog;
        }
        if (value == 17) {
            return TripSummary;
        }
        if (value == 18) {
            return AccidentSummary;
        }
        if (value == 19) {
            return SpeedBand;
        }
        if (value == 20) {
            return SdkMetric;
        }
        if (value == 21) {
            return TripFeedback;
        }
        if (value == 22) {
            return EventFeedback;
        }
        if (value == 23) {
            return SpeedLimitQueryPoint;
        }
        if (value == 24) {
            return Fare;
        }
        if (value == 25) {
            return TripTrailPoint;
        }
        if (value == 26) {
            return InsurancePeriodEvent;
        }
        if (value == 27) {
            return PhoneScreenTap;
        }
        if (value == 33) {
            return ProcessedDebugData;
        }
        if (value == 34) {
            return SdkHealth;
        }
        if (value == 35) {
            return PauseTrackingInfo;
        }
        if (value == 36) {
            return DistractedDrivingPhoneState;
        }
        // 31 and 32 are tested after 36, out of numeric order, which does not change any result
        // because each code matches at most one branch.
        if (value == 31) {
            return CPUData;
        }
        // Any code that reaches this point and is not 32 has no constant.
        if (value != 32) {
            return null;
        }
        return Barometer;
    }
}
