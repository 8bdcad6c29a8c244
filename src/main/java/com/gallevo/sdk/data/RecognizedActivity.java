package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.PhysicalActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activities the platform recognised at one moment, with their confidences.
 */
public class RecognizedActivity extends DataPoint {
    public static final Creator<RecognizedActivity> CREATOR = new DataPointCreator<>(RecognizedActivity.class);

    /**
     * JSON array of {"type": activity type value, "confidence": 0-100, "source": "gms" or "hms"},
     * most probable first.
     */
    public String activity;
    /** When the platform produced the recognition. */
    public long generatedAtTimestamp;

    public RecognizedActivity() {
    }

    /**
     * Null or malformed JSON gives an empty array, so the readers below never throw and fall back
     * to their defaults.
     */
    private JSONArray activities() {
        try {
            return activity == null ? new JSONArray() : new JSONArray(activity);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * @return the activity with the highest confidence, or UNKNOWN with confidence 0 if none
     */
    public PhysicalActivity getMostProbableActivity() {
        PhysicalActivity best = new PhysicalActivity(PhysicalActivity.ActivityType.UNKNOWN, 0);
        JSONArray activities = activities();
        for (int i = 0; i < activities.length(); i++) {
            JSONObject entry = activities.optJSONObject(i);
            // A missing type is read as -1; entries that fromGMS maps to null are skipped.
            PhysicalActivity.ActivityType type = entry == null ? null
                    : PhysicalActivity.ActivityType.fromGMS(entry.optInt("type", -1));
            // Strictly greater: on a tie the earlier entry wins, and entries with confidence 0 or
            // below never replace UNKNOWN.
            if (type != null && entry.optInt("confidence") > best.getConfidence()) {
                best = new PhysicalActivity(type, entry.optInt("confidence"));
            }
        }
        return best;
    }

    /**
     * @return the confidence reported for one activity type, or -1 if it was not reported
     */
    public int getConfidence(PhysicalActivity.ActivityType type) {
        JSONArray activities = activities();
        for (int i = 0; i < activities.length(); i++) {
            JSONObject entry = activities.optJSONObject(i);
            // The first matching entry wins; a missing confidence reads as 0, unlike -1 for an
            // unreported type.
            if (entry != null && entry.optInt("type", -1) == type.getValue()) {
                return entry.optInt("confidence");
            }
        }
        return -1;
    }

    /**
     * @return the confidence of being in a vehicle, or -1 if it was not reported
     */
    public int getInVehicleConfidence() {
        return getConfidence(PhysicalActivity.ActivityType.VEHICLE);
    }

    /**
     * @return the confidence that the phone is only being tilted, or -1 if it was not reported
     */
    public int getTiltingConfidence() {
        return getConfidence(PhysicalActivity.ActivityType.TILTING);
    }

    /**
     * @return true if Huawei's activity recognition reported this activity
     */
    public boolean isFromHMS() {
        // Only the first entry's source is checked.
        JSONObject first = activities().optJSONObject(0);
        return first != null && "hms".equals(first.optString("source"));
    }

    /**
     * Grows with the JSON text: a 40-character activity gives 56.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 8 + (activity == null ? 0 : activity.length());
    }
}
