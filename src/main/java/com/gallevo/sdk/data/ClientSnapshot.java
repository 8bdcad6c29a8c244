package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.DataType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How far each type of data has been saved and uploaded. The per-type watermarks are kept as JSON
 * objects from data type name to timestamp, so the snapshot is stored like any other data point.
 */
public class ClientSnapshot extends DataPoint {
    public static final Creator<ClientSnapshot> CREATOR = new DataPointCreator<>(ClientSnapshot.class);

    /**
     * Each string starts as "{}" so the first read and write parse valid JSON.
     */
    public String uploadWatermarks = "{}";
    public String maxSavedTimestamps = "{}";
    public String eventDataUploadWatermarks = "{}";
    /** End of the last trip whose summary was uploaded. */
    public long tripWatermark;
    /** End of the last trip whose sensor data was uploaded with its summary; 0 if none. */
    public long tripSummarySensorJoinWatermark;

    public ClientSnapshot() {
    }

    private static long read(String json, DataType dataType) {
        try {
            // A missing key or malformed JSON reads as 0, the same as nothing saved or uploaded
            // yet.
            return new JSONObject(json).optLong(dataType.name(), 0L);
        } catch (JSONException e) {
            return 0L;
        }
    }

    private static String write(String json, DataType dataType, long value) {
        try {
            // Keys are DataType names, so renaming a constant orphans its stored value; each set
            // parses and rewrites the whole string.
            return new JSONObject(json).put(dataType.name(), value).toString();
        } catch (JSONException e) {
            // Malformed JSON throws here instead of replacing the string and dropping the other
            // entries.
            throw new IllegalStateException(e);
        }
    }

    public long getUploadWatermark(DataType dataType) {
        return read(uploadWatermarks, dataType);
    }

    public void setUploadWatermark(DataType dataType, long timestamp) {
        uploadWatermarks = write(uploadWatermarks, dataType, timestamp);
    }

    public long getMaxSavedTimestamp(DataType dataType) {
        return read(maxSavedTimestamps, dataType);
    }

    public void setMaxSavedTimestamp(DataType dataType, long timestamp) {
        maxSavedTimestamps = write(maxSavedTimestamps, dataType, timestamp);
    }

    public long getEventDataUploadWatermark(DataType dataType) {
        return read(eventDataUploadWatermarks, dataType);
    }

    public void setEventDataUploadWatermark(DataType dataType, long timestamp) {
        eventDataUploadWatermarks = write(eventDataUploadWatermarks, dataType, timestamp);
    }

    @Override
    public int uploadSizeBytes() {
        // 8 plus 16 for the two long watermarks, plus the chars of the three JSON strings; each
        // empty "{}" adds 2.
        return 8 + 16 + uploadWatermarks.length() + maxSavedTimestamps.length() + eventDataUploadWatermarks.length();
    }
}
