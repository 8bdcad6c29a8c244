package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.DetectorVehicleType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native detector library's collision event (SWIG class, library not
 * available): a view of a CEvent whose collision details live in the event's JSON data, so they
 * survive the trip through the SDK's Event and back.
 */
public class CCollisionEvent {
    public enum Direction { UNKNOWN, FRONT, REAR, BROADSIDE }

    public enum Severity { UNKNOWN, LOW, HIGH }

    public enum CollisionCallbackKind { UNKNOWN, FIRST, SECOND, THIRD }

    static final String CALLBACK_KIND = "collision_callback_kind";
    static final String SEVERITY = "collision_severity";
    static final String DIRECTION = "direction_of_impact";
    static final String CONFIDENCE = "confidence_number";
    static final String VEHICLE_TYPE = "vehicle_type";
    static final String SPEED = "current_speed_mps";
    static final String G_FORCE = "g_force";
    static final String HEADING = "heading_degrees";
    static final String DECELERATION = "deceleration_mps2";
    static final String BRAKE_DISTANCE = "brake_distance_m";
    static final String AIRBAG = "airbag_deployed";

    private final CEvent cEvent;

    public CCollisionEvent(CEvent cEvent) {
        this.cEvent = cEvent;
    }

    public CEvent getCEvent() {
        return cEvent;
    }

    private JSONObject data() {
        try {
            String data = cEvent.getData();
            return data == null || data.isEmpty() ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private String get(String key, String fallback) {
        return data().optString(key, fallback);
    }

    private void put(String key, Object value) {
        try {
            cEvent.setData(data().put(key, value).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public CollisionCallbackKind getCallbackKind() {
        return CollisionCallbackKind.valueOf(get(CALLBACK_KIND, CollisionCallbackKind.UNKNOWN.name()));
    }

    public void setCallbackKind(CollisionCallbackKind kind) {
        put(CALLBACK_KIND, kind.name());
    }

    public Severity getCollisionSeverity() {
        return Severity.valueOf(get(SEVERITY, Severity.UNKNOWN.name()));
    }

    public void setCollisionSeverity(Severity severity) {
        put(SEVERITY, severity.name());
    }

    public Direction getDirectionOfImpact() {
        return Direction.valueOf(get(DIRECTION, Direction.UNKNOWN.name()));
    }

    public void setDirectionOfImpact(Direction direction) {
        put(DIRECTION, direction.name());
    }

    /** Confidence of the collision in percent, -1 when unknown. */
    public short getConfidenceNumber() {
        return (short) data().optInt(CONFIDENCE, -1);
    }

    public void setConfidenceNumber(short confidence) {
        put(CONFIDENCE, confidence);
    }

    /** Whether the detector recorded the collision's details (speed, force, ...). */
    public boolean l() {
        return data().has(G_FORCE);
    }

    /** Speed when it happened, m/s. */
    public double j() {
        return data().optDouble(SPEED, 0);
    }

    /** Peak acceleration, in g. */
    public double i() {
        return data().optDouble(G_FORCE, 0);
    }

    /** Heading when it happened, degrees. */
    public double h() {
        return data().optDouble(HEADING, 0);
    }

    /** Deceleration, m/s2. */
    public double f() {
        return data().optDouble(DECELERATION, 0);
    }

    /** Distance the speed at that deceleration takes to reach 0, m. */
    public double b() {
        return data().optDouble(BRAKE_DISTANCE, 0);
    }

    /** Whether an airbag went off (the phone cannot tell; recorded as false). */
    public boolean a() {
        return data().optBoolean(AIRBAG, false);
    }

    public DetectorVehicleType k() {
        return getVehicleType();
    }

    public Severity d() {
        return getCollisionSeverity();
    }

    public Direction g() {
        return getDirectionOfImpact();
    }

    void setDetails(double speed, double gForce, double heading, double deceleration) {
        put(SPEED, speed);
        put(G_FORCE, gForce);
        put(HEADING, heading);
        put(DECELERATION, deceleration);
        put(BRAKE_DISTANCE, deceleration > 0 ? speed * speed / (2 * deceleration) : 0);
        put(AIRBAG, false);
    }

    public DetectorVehicleType getVehicleType() {
        return DetectorVehicleType.valueOf(get(VEHICLE_TYPE, DetectorVehicleType.CAR.name()));
    }

    public void setVehicleType(DetectorVehicleType vehicleType) {
        put(VEHICLE_TYPE, vehicleType.name());
    }
}
