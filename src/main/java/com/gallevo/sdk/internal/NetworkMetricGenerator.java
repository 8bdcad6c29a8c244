/*
 * Keeps running network-call statistics in a JSON file in the SDK directory and hands them out as
 * a NetworkUsage metric. Each network_event intent carries a DriveSegment that is counted under
 * its own name and under "total"; inside each of those the counts are split into wifi, data and
 * total, and each of those into success, failure and total, every leaf holding numCalls,
 * averageLatency and numBytes. The in-memory object is written back to the file after each update,
 * and flushMetrics returns the file's contents and starts again from an empty object.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class NetworkMetricGenerator extends MetricGenerator {
    private static final List<String> ACCEPTED_ACTIONS = Collections.singletonList("network_event");
    private static final String NETWORK_METRIC_FILE = "gallevo_network_metric_file";
    static final String TAG = "NetworkMetricGenerator";
    private Context context;
    private JSONObject metrics;

    NetworkMetricGenerator(Context context) {
        this.context = context;
        // The legacy file is migrated before loading so that the existence check below can find
        // it.
        SdkFileUtil.migrateLegacyFile(context, NETWORK_METRIC_FILE);
        loadOrCreateMetrics();
    }

    private void loadOrCreateMetrics() {
        if (new File(FileUtils.getSdkDirectory(this.context), NETWORK_METRIC_FILE).exists()) {
            this.metrics = SdkFileUtil.readJsonFile(this.context, NETWORK_METRIC_FILE);
            return;
        }
        // A missing file is replaced by an empty object that is saved at once, so later reads find
        // a file when the write succeeds.
        this.metrics = new JSONObject();
        saveMetrics();
    }

    /**
     * Write failures are only logged; the in-memory object keeps the update either way, so the
     * file can lag behind it.
     */
    private void saveMetrics() {
        try {
            SdkFileUtil.writeFile(this.context, NETWORK_METRIC_FILE, this.metrics.toString().getBytes());
        } catch (FileNotFoundException e) {
            GallevoLogger.debugTagged(TAG, "writeToFile", Strings.startBuilder("Error opening network metric file: ").append(e.getMessage()).toString(), new Object[0]);
        } catch (IOException e) {
            GallevoLogger.debugTagged(TAG, "writeToFile", Strings.startBuilder("Unable to close network metric output stream: ").append(e.getMessage()).toString(), new Object[0]);
        }
    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent.getAction().equals("network_event")) {
            DriveSegment info = intent.getParcelableExtra("network_event");
            try {
                // A null object is rebuilt as empty before the first update.
                if (this.metrics == null) {
                    GallevoLogger.debugTagged(TAG, "processIntent", "Network metrics Json is NULL. Initializing.", new Object[0]);
                    this.metrics = new JSONObject();
                }
                if (!this.metrics.has(info.getName())) {
                    this.metrics.put(info.getName(), new JSONObject());
                }
                if (!this.metrics.has("total")) {
                    this.metrics.put("total", new JSONObject());
                }
                // The same event is added both to the segment's own bucket and to the overall
                // bucket.
                recordMetric(info, info.getName());
                recordMetric(info, "total");
                saveMetrics();
            } catch (JSONException e) {
                GallevoLogger.debugTagged(TAG, "processIntent", ExceptionMessages.appendMessage(e, Strings.startBuilder("Unable to update network metrics Json object: ")), new Object[0]);
            }
        }
    }

    @Override
    public final JSONObject flushMetrics() {
        // The file rather than the in-memory object is returned; saveMetrics then overwrites it
        // with the emptied object.
        JSONObject json = SdkFileUtil.readJsonFile(this.context, NETWORK_METRIC_FILE);
        this.metrics = new JSONObject();
        saveMetrics();
        return json;
    }

    @Override
    public final List<String> getSupportedActions() {
        return ACCEPTED_ACTIONS;
    }

    @Override
    public final MetricType getMetricType() {
        return MetricType.NetworkUsage;
    }

    /**
     * Adds one event to the driveMode bucket in two places: under wifi when isFinished() is true
     * or data otherwise, and under the bucket's own total. In each, the success or failure leaf
     * chosen by isEnabled() and the total leaf are both updated. Every leaf is read into a
     * NetworkMetrics, updated and put back as a new JSON object.
     */
    private void recordMetric(DriveSegment info, String driveMode) throws JSONException {
        JSONObject driveMetrics = this.metrics.getJSONObject(driveMode);
        if (!driveMetrics.has("wifi")) {
            driveMetrics.put("wifi", new JSONObject());
        }
        if (!driveMetrics.has("data")) {
            driveMetrics.put("data", new JSONObject());
        }
        if (!driveMetrics.has("total")) {
            driveMetrics.put("total", new JSONObject());
        }
        JSONObject connectionMetrics = driveMetrics.getJSONObject(info.isFinished() ? "wifi" : "data");
        initMetricFields(connectionMetrics);
        String resultKey = info.isEnabled() ? "success" : "failure";
        NetworkMetrics resultMetrics = new NetworkMetrics(connectionMetrics.getJSONObject(resultKey));
        accumulateStats(info, resultMetrics);
        connectionMetrics.put(resultKey, resultMetrics.toJson());
        NetworkMetrics totalMetrics = new NetworkMetrics(connectionMetrics.getJSONObject("total"));
        accumulateStats(info, totalMetrics);
        connectionMetrics.put("total", totalMetrics.toJson());
        JSONObject overallDriveMetrics = driveMetrics.getJSONObject("total");
        initMetricFields(overallDriveMetrics);
        String overallResultKey = info.isEnabled() ? "success" : "failure";
        NetworkMetrics operationMetrics = new NetworkMetrics(overallDriveMetrics.getJSONObject(overallResultKey));
        accumulateStats(info, operationMetrics);
        overallDriveMetrics.put(overallResultKey, operationMetrics.toJson());
        NetworkMetrics overallTotalMetrics = new NetworkMetrics(overallDriveMetrics.getJSONObject("total"));
        accumulateStats(info, overallTotalMetrics);
        overallDriveMetrics.put("total", overallTotalMetrics.toJson());
    }

    /**
     * Creates any missing success, failure or total leaf with zero counts so the reads that follow
     * find all three.
     */
    private void initMetricFields(JSONObject operationResult) throws JSONException {
        if (!operationResult.has("success")) {
            operationResult.put("success", new NetworkMetrics().toJson());
        }
        if (!operationResult.has("failure")) {
            operationResult.put("failure", new NetworkMetrics().toJson());
        }
        if (!operationResult.has("total")) {
            operationResult.put("total", new NetworkMetrics().toJson());
        }
    }

    /**
     * Keeps a running mean: with n the new count, averageLatency becomes ((n - 1) * old average +
     * getEndTime()) / n in long division. For an average of 100 over one call and a new value of
     * 300, n is 2 and the result is (100 + 300) / 2 = 200. getStartTime() is added to numBytes and
     * the sum cast back to int.
     */
    private void accumulateStats(DriveSegment info, NetworkMetrics metrics) {
        int callCount = metrics.callCount + 1;
        metrics.callCount = callCount;
        metrics.averageLatency = ((((long) callCount) - 1) * metrics.averageLatency) + info.getEndTime();
        metrics.averageLatency /= (long) metrics.callCount;
        metrics.byteCount = (int) (((long) metrics.byteCount) + info.getStartTime());
    }

    @Override
    final void deleteMetricFile() {
        // Only the file is removed; the in-memory metrics are kept.
        File metricFile = new File(FileUtils.getSdkDirectory(this.context), NETWORK_METRIC_FILE);
        if (!metricFile.delete()) {
            GallevoLogger.warn(TAG, "deleteMetricFile", Strings.startBuilder("Unable to delete file: ").append(metricFile.getName()).toString());
        }
    }

    private static final class NetworkMetrics {
        int callCount;
        long averageLatency;
        int byteCount;

        NetworkMetrics() {
            this.callCount = 0;
            this.averageLatency = 0;
            this.byteCount = 0;
        }

        /**
         * A missing or non-numeric field stops the reads at that point, leaving it and the later
         * fields at zero.
         */
        NetworkMetrics(JSONObject metricJson) {
            try {
                this.callCount = metricJson.getInt("numCalls");
                this.averageLatency = (long) metricJson.getInt("averageLatency");
                this.byteCount = metricJson.getInt("numBytes");
            } catch (JSONException e) {
                GallevoLogger.debug(ExceptionMessages.appendMessage(e, Strings.startBuilder("Couldn't extract field from JSON object when creating metric: ")));
            }
        }

        final JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("numCalls", this.callCount);
                json.put("averageLatency", this.averageLatency);
                json.put("numBytes", this.byteCount);
                return json;
            } catch (JSONException e) {
                GallevoLogger.debugTagged("NetworkMetricGenerator$NetworkMetrics", "toJson", ExceptionMessages.appendMessage(e, Strings.startBuilder("Error occurred when creating network metric JSON: ")), new Object[0]);
                return null;
            }
        }
    }
}
