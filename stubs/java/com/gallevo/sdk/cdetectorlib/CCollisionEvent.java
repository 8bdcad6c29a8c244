package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.VehicleType2;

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

    public VehicleType2 getVehicleType() {
        return VehicleType2.valueOf(get(VEHICLE_TYPE, VehicleType2.CAR.name()));
    }

    public void setVehicleType(VehicleType2 vehicleType) {
        put(VEHICLE_TYPE, vehicleType.name());
    }
}
