/*
 * Keeps running wake-lock statistics (acquisition count, total duration and integer average) and
 * stores them as a JSON file in the SDK's storage. The constructor first runs the legacy-file
 * migration and then loads any saved values, so the counters carry over between instances. Each
 * "wake_lock_event" intent updates the counters and rewrites the whole file. flushMetrics hands
 * back the file's last written content and then zeroes the counters and rewrites the file, which
 * starts a new collection period.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CPUMetricGenerator extends MetricGenerator {
    private static final List<String> wakeLockEvents = Collections.singletonList("wake_lock_event");
    private Context context;
    private long totalDuration;
    private int numAcquisitions;
    private long averageDuration;

    CPUMetricGenerator(Context context) {
        this.context = context;
        SdkFileUtil.migrateLegacyFile(this.context, "gallevo_cpu_metrics");
        // Migration runs before the read, so the loaded values come from whatever file the
        // migration leaves in place.
        loadGeneratorFields();
    }

    private void loadGeneratorFields() {
        JSONObject loadedContent = SdkFileUtil.readJsonFile(this.context, "gallevo_cpu_metrics");
        // With no readable file, all three counters keep their default of 0.
        if (loadedContent == null) {
            return;
        }
        try {
            // The keys are read one at a time, so a missing key stops the rest. For example, if
            // "averageDuration" is absent, numAcquisitions is already loaded but totalDuration
            // stays 0.
            this.numAcquisitions = loadedContent.getInt("numAcquisitions");
            this.averageDuration = loadedContent.getLong("averageDuration");
            this.totalDuration = loadedContent.getLong("totalDuration");
        } catch (JSONException e) {
            GallevoLogger.debugTagged("CPUMetricGenerator", "loadGeneratorFields",
                    ExceptionMessages.appendMessage(e, Strings.startBuilder("Couldn't retrieve CPU metrics from file ")),
                    new Object[0]);
        }
    }

    private void writeToFile() {
        JSONObject fileContent = new JSONObject();
        try {
            fileContent.put("numAcquisitions", this.numAcquisitions);
            fileContent.put("averageDuration", this.averageDuration);
            fileContent.put("totalDuration", this.totalDuration);
        } catch (JSONException e) {
            GallevoLogger.debugTagged("CPUMetricGenerator", "writeToFile",
                    ExceptionMessages.appendMessage(e, Strings.startBuilder("Unable to add CPU metric fields to file: ")),
                    new Object[0]);
            // If any put fails, nothing is written, so a partly built object never replaces the
            // file.
            return;
        }
        try {
            SdkFileUtil.writeFile(this.context, "gallevo_cpu_metrics", fileContent.toString().getBytes());
        } catch (IOException e) {
            GallevoLogger.debugTagged("CPUMetricGenerator", "writeToFile",
                    "Unable to write cpu metric to file: " + e.getMessage(), new Object[0]);
        }
    }

    @Override
    final void handleIntent(Intent intent) {
        if (intent.getAction().equals("wake_lock_event")) {
            // An intent without the extra counts as an acquisition lasting 0.
            long wakeLockDuration = intent.getLongExtra("wake_lock_duration", 0);
            this.numAcquisitions++;
            this.totalDuration += wakeLockDuration;
            // The count is incremented before the division, so the divisor is at least 1 here.
            // Integer division truncates: durations 100 and 51 give a total of 151 over 2
            // acquisitions, so the average is 75.
            this.averageDuration = this.totalDuration / this.numAcquisitions;
            writeToFile();
        }
    }

    @Override
    final JSONObject flushMetrics() {
        // The file is read before the counters are reset, so the caller gets the values from the
        // period that is ending. The result may be null when the file can't be read.
        JSONObject metrics = SdkFileUtil.readJsonFile(this.context, "gallevo_cpu_metrics");
        this.numAcquisitions = 0;
        this.averageDuration = 0;
        this.totalDuration = 0;
        // Writing the zeroed counters means a later load starts the new period at 0.
        writeToFile();
        return metrics;
    }

    @Override
    final List<String> getSupportedActions() {
        return wakeLockEvents;
    }

    @Override
    final MetricType getMetricType() {
        return MetricType.CPU;
    }

    @Override
    final void deleteMetricFile() {
        File metricFile = new File(FileUtils.getSdkDirectory(this.context), "gallevo_cpu_metrics");
        // A failed delete is only logged. The file stays and would be loaded by the next
        // constructor.
        if (!metricFile.delete()) {
            GallevoLogger.warn("CPUMetricGenerator", "deleteMetricFile",
                    "Unable to delete file: " + metricFile.getName());
        }
    }
}
