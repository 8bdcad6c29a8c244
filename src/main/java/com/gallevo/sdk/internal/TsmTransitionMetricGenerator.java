/*
 * Counts trip state machine transitions from broadcast intents and keeps the counts in a JSON file
 * in the SDK directory. In memory the counts are held as destination state, then source state,
 * then count, and the whole map is rewritten to the file after every increment. flushMetrics
 * returns the file contents and resets both the map and the file to empty, so each flush reports
 * only the transitions since the previous one. The constructor runs the legacy-file migration
 * before loading.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TsmTransitionMetricGenerator extends MetricGenerator {
    private static final String TAG = "TSMTransitionMetricGenerator";

    private Context context;
    /**
     * The outer key is the state moved to and the inner key the state moved from; the file mirrors
     * this as {"to":{"from":{"count":n}}}.
     */
    private HashMap<String, Map<String, TsmTransitionMetrics>> metrics;

    /**
     * getSupportedActions returns this single action, and handleIntent ignores any other.
     */
    private static final List<String> actions =
            Collections.singletonList("trip_state_machine_transition_event");

    public TsmTransitionMetricGenerator(Context context) {
        this.context = context;
        SdkFileUtil.migrateLegacyFile(this.context, "gallevo_TSMTransitionMetricFile");
        loadMetrics();
    }

    /**
     * Mutable counter for one transition; a new one starts at zero.
     */
    private static final class TsmTransitionMetrics {
        private int count;

        private TsmTransitionMetrics() {
            this.count = 0;
        }

        /**
         * A missing or non-integer count is logged and leaves the count at zero.
         */
        private TsmTransitionMetrics(JSONObject jsonObject) {
            try {
                this.count = jsonObject.getInt("count");
            } catch (JSONException e) {
                GallevoLogger.debug(ExceptionMessages.appendMessage(e,
                        new StringBuilder("Couldn't extract field from JSON object when creating metric: ")));
            }
        }

        /**
         * Returns null when the put fails, which makes saveMetricsToFile give up the write.
         */
        static JSONObject toJson(TsmTransitionMetrics object) {
            JSONObject result = new JSONObject();
            try {
                result.put("count", object.count);
            } catch (JSONException e) {
                GallevoLogger.debug("TSMTransitionMetricGenerator$TSMTransitionMetrics", "toJson",
                        ExceptionMessages.appendMessage(e,
                        new StringBuilder("Exception occurred when trying to convert gpsUsage metrics to JSON: ")));
                result = null;
            }
            return result;
        }

        static void increment(TsmTransitionMetrics metrics) {
            metrics.count += 1;
        }
    }

    /**
     * When the file does not exist yet, an empty map is written out so that later reads find a
     * valid empty JSON object.
     */
    private void loadMetrics() {
        metrics = new HashMap<>();
        File file = new File(FileUtils.getSdkDirectory(this.context),
                "gallevo_TSMTransitionMetricFile");
        if (!file.exists()) {
            metrics = new HashMap<>();
            saveMetricsToFile();
        } else {
            JSONObject result = SdkFileUtil.readJsonFile(this.context,
                    "gallevo_TSMTransitionMetricFile");
            // If the file cannot be read as JSON, counting starts from the empty map, and the next
            // save overwrites the file.
            if (null == result) {
                return;
            }
            try {
                Iterator<String> toStateIterator = result.keys();
                while (toStateIterator.hasNext()) {
                    String toState = toStateIterator.next();
                    Map<String, TsmTransitionMetrics> toStateMetrics = new HashMap<>();
                    JSONObject toStateJson = result.getJSONObject(toState);
                    Iterator<String> fromStateIterator = toStateJson.keys();
                    while (fromStateIterator.hasNext()) {
                        String fromState = fromStateIterator.next();
                        TsmTransitionMetrics metrics =
                                new TsmTransitionMetrics(toStateJson.getJSONObject(fromState));
                        toStateMetrics.put(fromState, metrics);
                    }
                    this.metrics.put(toState, toStateMetrics);
                }
            } catch (JSONException e) {
                GallevoLogger.debug(TAG, "loadGeneratorFields",
                        ExceptionMessages.appendMessage(e, new StringBuilder("Error occurred extracting gps usage " +
                                "metric field from JSON: ")));
            }
        }
    }

    /**
     * Serialises the whole map on each call rather than appending, so a successful write leaves
     * the file holding the full current counts.
     */
    private void saveMetricsToFile() {
        JSONObject result = new JSONObject();
        for (String toState : metrics.keySet()) {
            Map<String, TsmTransitionMetrics> toStateMetrics = metrics.get(toState);
            JSONObject toStateJson = new JSONObject();
            for (String fromState : toStateMetrics.keySet()) {
                JSONObject metricsJson = TsmTransitionMetrics.toJson(toStateMetrics.get(fromState));
                // A null conversion returns without writing, leaving the previous file contents in
                // place.
                if (null == metricsJson) {
                    return;
                }
                try {
                    toStateJson.put(fromState, metricsJson);
                } catch (JSONException e) {
                    GallevoLogger.debug(TAG, "writeToFile",
                            ExceptionMessages.appendMessage(e, new StringBuilder("Couldn't store metrics for: ")
                                    .append(fromState).append(": ")));
                }
            }
            try {
                result.put(toState, toStateJson);
            } catch (JSONException e) {
                GallevoLogger.debug(TAG, "writeToFile",
                        ExceptionMessages.appendMessage(e, new StringBuilder("Couldn't store metrics for: ")
                                .append(toState).append(": ")));
            }
        }
        try {
            // A write failure is only logged, and the in-memory counts stay ahead of the file
            // until the next successful save.
            SdkFileUtil.writeFile(this.context, "gallevo_TSMTransitionMetricFile",
                    result.toString().getBytes());
        } catch (FileNotFoundException e) {
            GallevoLogger.debug(TAG, "writeToFile", "Error opening state change metric file: "
                    + e.getMessage());
        } catch (IOException e) {
            GallevoLogger.debug(TAG, "writeToFile", "Unable to close state change metric " +
                    "output stream: " + e.getMessage());
        }
    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent.getAction().equals("trip_state_machine_transition_event")) {
            // The first state is the source and the second the destination, so a transition from A
            // to B increments metrics["B"]["A"].
            StatePair statePair = (StatePair) intent.getParcelableExtra("trip_state_machine_transition_event");
            // Missing destination or source entries are created at zero, so the increment below
            // always finds a counter; a first A-to-B transition ends with count 1.
            if (!metrics.containsKey(statePair.getSecondState())) {
                Map<String, TsmTransitionMetrics> toStateMetrics = new HashMap<>();
                toStateMetrics.put(statePair.getFirstState(), new TsmTransitionMetrics());
                metrics.put(statePair.getSecondState(), toStateMetrics);
            } else {
                Map<String, TsmTransitionMetrics> toStateMetrics = metrics.get(statePair.getSecondState());
                if (!toStateMetrics.containsKey(statePair.getFirstState())) {
                    toStateMetrics.put(statePair.getFirstState(), new TsmTransitionMetrics());
                }
            }
            TsmTransitionMetrics.increment(metrics.get(statePair.getSecondState()).get(statePair.getFirstState()));
            // Saving after every event keeps the counts on disk at the cost of one full file write
            // per transition.
            saveMetricsToFile();
        }
    }

    @Override
    public final JSONObject flushMetrics() {
        // The file is read before the reset, so the returned JSON holds the counts as last saved,
        // or null if the file is unreadable.
        JSONObject metricsJson = SdkFileUtil.readJsonFile(this.context, "gallevo_TSMTransitionMetricFile");
        metrics = new HashMap<>();
        saveMetricsToFile();
        return metricsJson;
    }

    @Override
    final void deleteMetricFile() {
        File file = new File(FileUtils.getSdkDirectory(this.context),
                "gallevo_TSMTransitionMetricFile");
        // A failed delete is logged as a warning, and the in-memory map is left unchanged.
        if (!file.delete()) {
            GallevoLogger.warn(TAG, "deleteMetricFile", "Unable to delete file: " +
                    file.getName());
        }
    }

    @Override
    public final List<String> getSupportedActions() {
        return actions;
    }

    @Override
    public final MetricType getMetricType() {
        return MetricType.TripStateMachineTransition;
    }
}
