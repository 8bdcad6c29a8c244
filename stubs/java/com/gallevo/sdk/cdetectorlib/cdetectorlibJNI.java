package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.EventType;
import com.gallevo.sdk.internal.TurnDirection;
import com.gallevo.sdk.internal.DetectorVehicleType;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the JNI entry points of the native crash detector library (libzdcd.so, not
 * available): the detector ids, names and keys of this stand-in detector, answered in plain Java.
 */
public final class cdetectorlibJNI {
    static final String DVP_FEATURES = "cdetector_dvp_features_v1";
    static final String SPEEDING = "cdetector_speeding_v1";
    static final String SPEEDING_V2 = "cdetector_speeding_v2";
    static final String SPEEDING_V3 = "cdetector_speeding_v3";
    static final String HARD_TURN = "cdetector_hard_turn_v1";
    static final String COLLISION = "cdetector_collision_v1";
    static final String COLLISION_MOTORCYCLE = "cdetector_collision_motorcycle_v1";
    static final String NEAR_COLLISION = "cdetector_near_collision_v1";
    static final String STOP_SIGN = "cdetector_stop_sign_v1";
    static final String TURN_TYPE_KEY = "turn_type";

    private static final List<String> NAMES = Arrays.asList(DVP_FEATURES, SPEEDING, SPEEDING_V2,
            SPEEDING_V3, HARD_TURN, COLLISION, COLLISION_MOTORCYCLE, NEAR_COLLISION, STOP_SIGN);

    private cdetectorlibJNI() {
    }

    /** Name of the driver/passenger features the detector computes per trip. */
    public static String sc07df83() {
        return DVP_FEATURES;
    }

    /** Model id of the driver/passenger classification. */
    public static String scac56b7_identifier_get() {
        return "cdetector_dvp_model_v1";
    }

    public static String s6b1376f() {
        return COLLISION;
    }

    public static String s17ecdb0() {
        return NEAR_COLLISION;
    }

    public static String s5211a37() {
        return COLLISION_MOTORCYCLE;
    }

    public static String s870f0a4() {
        return SPEEDING;
    }

    public static String s103131b() {
        return SPEEDING_V2;
    }

    public static String s2aade0e() {
        return SPEEDING_V3;
    }

    public static String s54a9424() {
        return HARD_TURN;
    }

    public static String s7acb02f() {
        return STOP_SIGN;
    }

    /** Whether the detector library knows the event name. */
    public static boolean s000ad23(String eventName) {
        return NAMES.contains(eventName);
    }

    /** Whether the detector is a speeding detector working from posted speed limits. */
    public static boolean sbbbf9d0(String detectorId) {
        return SPEEDING.equals(detectorId) || SPEEDING_V2.equals(detectorId) || SPEEDING_V3.equals(detectorId);
    }

    /** The library's event name for a vehicle type and event type, or "" when it has none. */
    public static String sa65689f__SWIG_0(int vehicleType, int eventType) {
        boolean motorcycle = vehicleType == DetectorVehicleType.MOTORCYCLE.swigValue();
        if (eventType == EventType.Collision.swigValue()) {
            return motorcycle ? COLLISION_MOTORCYCLE : COLLISION;
        } else if (eventType == EventType.NearCollision.swigValue()) {
            return NEAR_COLLISION;
        } else if (eventType == EventType.HardTurn.swigValue()) {
            return HARD_TURN;
        } else if (eventType == EventType.OverSpeeding.swigValue()) {
            return SPEEDING;
        } else if (eventType == EventType.StopSignViolation.swigValue()) {
            return STOP_SIGN;
        }
        return "";
    }

    public static String CHardTurnEvent_turnTypeKey() {
        return TURN_TYPE_KEY;
    }

    public static int CHardTurnEvent_turnTypeFromString(String turnType) {
        return TurnDirection.valueOf(turnType).swigValue();
    }
}
