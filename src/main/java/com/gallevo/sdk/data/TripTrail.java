package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of the trail of a drive.
 */
public class TripTrail extends DataPoint {
    public static final Creator<TripTrail> CREATOR = new DataPointCreator<>(TripTrail.class);

    public double latitude;
    public double longitude;
    public int course;
    public boolean isSpeedLimitPoint;

    public TripTrail() {
    }

    /**
     * @return a trail point at the position of a GPS fix, with its course taken from the fix
     */
    public static TripTrail getTripTrailPoint(GPS gps) {
        TripTrail point = new TripTrail();
        point.timestamp = gps.timestamp;
        point.latitude = gps.latitude;
        point.longitude = gps.longitude;
        point.course = gps.course;
        // Set explicitly: points made from a fix are never speed limit points.
        point.isSpeedLimitPoint = false;
        return point;
    }

    /**
     * @return the point under snake_case keys (as the speed limit request's query points), or null
     *     if it cannot be built
     */
    public JSONObject toJson() {
        // put throws JSONException for NaN or infinite numbers, so such a latitude or longitude
        // makes this return null.
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", timestamp);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("course", course);
            json.put("is_speed_limit_point", isSpeedLimitPoint);
            return json;
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * A fixed 33 per point, so a trail of 100 points counts 3300.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 25;
    }
}
