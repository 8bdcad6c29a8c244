package com.gallevo.sdk.internal;

/**
 * Wire codes are fixed numbers and skip 28 to 30; changing a value breaks stored or sent data.
 */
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

    public final int value;

    DataType(int i) {
        this.value = i;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a code back to its constant; unknown codes, including 28 to 30, return null.
     */
    public static DataType findByValue(int i) {
        if (i == 1) {
            return Trip;
        }
        if (i == 2) {
            return Event;
        }
        if (i == 3) {
            return Battery;
        }
        if (i == 4) {
            return Motion;
        }
        if (i == 5) {
            return GPS;
        }
        if (i == 6) {
            return GeoFence;
        }
        if (i == 7) {
            return Driver;
        }
        if (i == 8) {
            return ClientSnapshot;
        }
        if (i == 9) {
            return RecognizedActivity;
        }
        if (i == 10) {
            return ClientApplicationSettings;
        }
        if (i == 11) {
            return AccidentMotion;
        }
        if (i == 12) {
            return RawAccelerometer;
        }
        if (i == 13) {
            return RawGravity;
        }
        if (i == 14) {
            return AccidentRawAccelerometer;
        }
        if (i == 15) {
            return AccidentRawGravity;
        }
        if (i == 16) {
            return SdkLog;
        }
        if (i == 17) {
            return TripSummary;
        }
        if (i == 18) {
            return AccidentSummary;
        }
        if (i == 19) {
            return SpeedBand;
        }
        if (i == 20) {
            return SdkMetric;
        }
        if (i == 21) {
            return TripFeedback;
        }
        if (i == 22) {
            return EventFeedback;
        }
        if (i == 23) {
            return SpeedLimitQueryPoint;
        }
        if (i == 24) {
            return Fare;
        }
        if (i == 25) {
            return TripTrailPoint;
        }
        if (i == 26) {
            return InsurancePeriodEvent;
        }
        if (i == 27) {
            return PhoneScreenTap;
        }
        if (i == 33) {
            return ProcessedDebugData;
        }
        if (i == 34) {
            return SdkHealth;
        }
        if (i == 35) {
            return PauseTrackingInfo;
        }
        if (i == 36) {
            return DistractedDrivingPhoneState;
        }
        // CPUData and Barometer are checked last; order doesn't matter because each code is
        // distinct.
        if (i == 31) {
            return CPUData;
        }
        // Any value not matched above returns null, never throws.
        if (i != 32) {
            return null;
        }
        return Barometer;
    }
}
