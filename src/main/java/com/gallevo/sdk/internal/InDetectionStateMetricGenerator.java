package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Counts how the MAYBE_IN_DRIVE state was left (per next state) and how long it lasted in all,
 * from the "in_detection_event" broadcasts that state sends.
 */
final class InDetectionStateMetricGenerator extends MetricGenerator {
    private static final String FILE_NAME = "gallevo_in_detection_state_metrics";
    private static final List<String> EVENT_NAMES = Collections.singletonList("in_detection_event");

    private final Context context;
    private JSONObject metrics;

    InDetectionStateMetricGenerator(Context context) {
        this.context = context;
        JSONObject stored = SdkFileUtil.readJsonFile(context, FILE_NAME);
        // When nothing is read, the counts start empty. Otherwise they carry on from the file.
        this.metrics = stored == null ? new JSONObject() : stored;
    }

    @Override
    void handleIntent(Intent intent) {
        if (intent == null || !"in_detection_event".equals(intent.getAction())) {
            return;
        }
        TripEventData data = intent.getParcelableExtra("in_detection_event");
        if (data == null) {
            return;
        }
        try {
            // Keyed by the category's enum name, giving one counter for each way of leaving the
            // state.
            String exit = data.getCategory().name();
            metrics.put(exit, metrics.optInt(exit, 0) + 1);
            // Adds the event's timestamp value to the total. For the total to be a duration, the
            // event must carry elapsed milliseconds.
            metrics.put("totalDurationMillis", metrics.optLong("totalDurationMillis", 0) + data.getTimestamp());
            // The whole object is rewritten on every event, so after each successful write the
            // file matches memory.
            SdkFileUtil.writeFile(context, FILE_NAME, metrics.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            // If the write fails, the in-memory counts are already updated while the file is not.
            GallevoLogger.debugWithException("InDetectionStateMetricGenerator", "handleIntent", e,
                    "Unable to record in detection state metric: %s", e.getMessage());
        }
    }

    @Override
    JSONObject flushMetrics() {
        // With nothing recorded this returns null, not an empty object. Either way, memory and
        // file are reset.
        JSONObject flushed = metrics.length() == 0 ? null : metrics;
        metrics = new JSONObject();
        deleteMetricFile();
        return flushed;
    }

    @Override
    List<String> getSupportedActions() {
        return EVENT_NAMES;
    }

    @Override
    MetricType getMetricType() {
        return MetricType.InDetectionState;
    }

    @Override
    void deleteMetricFile() {
        new java.io.File(FileUtils.getSdkDirectory(context), FILE_NAME).delete();
    }
}
