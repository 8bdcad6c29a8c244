/*
 * Keeps a count and a running average for each label of incoming resume events, and persists them
 * as one JSON file in the SDK directory. The constructor migrates a legacy copy of the file and
 * then loads the map. Each matching intent updates one entry and rewrites the whole file, so the
 * file and the map match after every change. flushMetrics returns the file contents and resets
 * both to empty, and deleteMetricFile removes the file.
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class DriveResumesMetricGenerator extends MetricGenerator {
    private static final List<String> EVENT_NAMES = Collections.singletonList("drive_resumes_event");

    private static final class DriveResumesMetrics{
        private int numResumes = 0;
        long averageMissedDuration = 0;

        private DriveResumesMetrics() {}
        /**
         * A missing or mistyped field is logged and leaves the defaults. numResumes is read first,
         * so it survives when only averageMissedDuration is bad, which then stays 0.
         */
        public DriveResumesMetrics(JSONObject jsonObject) {
            try {
                numResumes = jsonObject.getInt("numResumes");
                averageMissedDuration = jsonObject.getLong("averageMissedDuration");
            } catch (JSONException jsonException) {
                GallevoLogger.debug("Couldn't extract field from JSON object when creating metric: " +
                        jsonException.getMessage());
            }
        }

        @Nullable
        public JSONObject toJson() {
            JSONObject result = new JSONObject();
            try {
                result.put("numResumes", numResumes);
                result.put("averageMissedDuration", averageMissedDuration);
            } catch (JSONException e) {
                GallevoLogger.debugTagged("DriveResumeMetricGenerator$DriveResumesMetrics",
                        "toJson",
                        "Exception occurred when trying to convert DriveResumes metrics to JSON: "
                                + e.getMessage());
                return null;
            }

            return result;
        }

        // updates the running average with the new resume
        static void addResume(DriveResumesMetrics metrics, LabeledTimestamp newResume) {
            // Raising the count first makes numResumes - 1 the old count. With count 1 and average
            // 100, a value of 200 gives count 2 and (100 * 1 + 200) / 2 = 150, truncated by
            // integer division. The value averaged is the event's getTimestamp().
            ++metrics.numResumes;
            long newMissedDuration =
                    ((metrics.averageMissedDuration * (metrics.numResumes - 1))
                            + newResume.getTimestamp())
                            / metrics.numResumes;
            metrics.averageMissedDuration = newMissedDuration;
        }
    }

    /**
     * Maps a label to its DriveResumesMetrics; it is a raw type, so keys are cast to String and
     * values to DriveResumesMetrics on read.
     */
    @NotNull private HashMap metricsByDriver;
    @NotNull private Context context;

    public DriveResumesMetricGenerator(@NotNull Context context) {
        this.context = context;
        SdkFileUtil.migrateLegacyFile(context, "gallevo_DriveResumesMetricFile");
        loadFields();
    }

    /**
     * A missing file is created as an empty object, and an unreadable one leaves the map empty. A
     * bad entry stops parsing, and the entries read before it are kept.
     */
    private void loadFields() {
        metricsByDriver = new HashMap();
        File file = new File(FileUtils.getSdkDirectory(this.context),
                "gallevo_DriveResumesMetricFile");
        if (!file.exists()) {
            this.metricsByDriver = new HashMap();
            saveFields();
        } else {
            JSONObject json = SdkFileUtil.readJsonFile(this.context,
                    "gallevo_DriveResumesMetricFile");
            if (json == null) {
                return;
            } else {
                try {
                    Iterator jsonKeys = json.keys();
                    while (jsonKeys.hasNext()) {
                        String key = (String) jsonKeys.next();
                        JSONObject jsonObject = json.getJSONObject(key);
                        this.metricsByDriver.put(key,
                                new DriveResumesMetricGenerator.DriveResumesMetrics(jsonObject));
                    }
                } catch (JSONException e) {
                    GallevoLogger.debugTagged("DriveResumeMetricGenerator", "loadGeneratorFields",
                            "Error occurred extracting driver resumes metric field from JSON: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Rewrites the whole file from the map. A null from any entry's toJson returns before writing
     * and leaves the previous file in place; write failures are only logged.
     */
    private void saveFields() {
        JSONObject metricsJson = new JSONObject();
        Iterator driverIds = this.metricsByDriver.keySet().iterator();

        while (driverIds.hasNext()) {
            String driverId = (String) driverIds.next();
            JSONObject driverMetricsJson = ((DriveResumesMetrics)this.metricsByDriver.get(driverId)).toJson();
            if (driverMetricsJson == null) {
                return;
            }

            try {
                metricsJson.put(driverId, driverMetricsJson);
            } catch (JSONException e) {
                GallevoLogger.debugTagged("DriveResumeMetricGenerator", "writeToFile",
                        "Couldn't store metrics for: " + driverId + ": " + e.getMessage());
            }
        }
        String json;
        try {
            json = metricsJson.toString();
            byte[] bytes;
            bytes = json.getBytes();
            SdkFileUtil.writeFile(this.context, "gallevo_DriveResumesMetricFile",
                    bytes);

        } catch (FileNotFoundException e) {
            GallevoLogger.debugTagged("DriveResumeMetricGenerator", "writeToFile",
                    "Error opening driver resumes metric file: " + e.getMessage());
        } catch (IOException e) {
            GallevoLogger.debugTagged("DriveResumeMetricGenerator", "writeToFile",
                    "Unable to close driver resumes metric output stream: " + e.getMessage());
        }
    }

    @Override
    public final void handleIntent(@NotNull Intent intent) {
        if (intent.getAction().equals("drive_resumes_event")) {
            LabeledTimestamp resumeEvent = (LabeledTimestamp)intent.getParcelableExtra("drive_resumes_event");
            if (!this.metricsByDriver.containsKey(resumeEvent.getLabel())) {
                this.metricsByDriver.put(resumeEvent.getLabel(),
                        new DriveResumesMetricGenerator.DriveResumesMetrics());
            }

            DriveResumesMetricGenerator.DriveResumesMetrics
                    metrics = (DriveResumesMetricGenerator.DriveResumesMetrics)this.metricsByDriver.get(resumeEvent.getLabel());
            DriveResumesMetrics.addResume(metrics, resumeEvent);
            this.saveFields();
        }

    }

    @Override
    @NotNull
    public final List<String> getSupportedActions() {
        return EVENT_NAMES;
    }

    @Override
    @NotNull
    public final MetricType getMetricType() {
        return MetricType.DriveResume;
    }

    @Override
    public final JSONObject flushMetrics() {
        JSONObject metric = SdkFileUtil.readJsonFile(this.context,
                "gallevo_DriveResumesMetricFile");
        this.metricsByDriver = new HashMap();
        this.saveFields();
        return metric;
    }

    @Override
    final void deleteMetricFile() {
        File file = new File(FileUtils.getSdkDirectory(this.context),
                "gallevo_DriveResumesMetricFile");
        if (!file.delete()) {
            GallevoLogger.warn("DriveResumeMetricGenerator", "deleteMetricFile",
                    "Unable to delete file: " + file.getName());
        }
    }
}
