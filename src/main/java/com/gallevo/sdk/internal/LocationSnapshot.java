/*
 * Mutable holder for one position sample. toJson writes the five public fields under snake_case
 * keys such as speed_limit_begin_timestamp and raw_speed.
 */
package com.gallevo.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationSnapshot {
    public double latitude;
    public double longitude;
    public long speedLimitBeginTimestamp;
    public int course;
    public double rawSpeed;

    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("speed_limit_begin_timestamp", speedLimitBeginTimestamp);
            json.put("course", course);
            json.put("raw_speed", rawSpeed);
            return json;
        } catch (final JSONException ignored) { }
        return null;
    }

}
