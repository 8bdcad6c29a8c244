/*
 * Counts calls to public methods per method name. broadcastMethodCall sends a local broadcast with
 * the method name, and handleIntent adds one to that name's total in a JSON file. flushMetrics
 * returns the stored counts and then removes the file, so the next period starts from zero.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PublicApiMetricGenerator extends MetricGenerator {
    private static final List<String> actions =
            Collections.singletonList("publicApiEvent");
    private Context context;

    PublicApiMetricGenerator(Context context) {
        this.context = context;
        // Migration runs once per construction, before any count is read or written.
        SdkFileUtil.migrateLegacyFile(context, "gallevo_public_api_metrics");
    }

    public static void broadcastMethodCall(final Context context, final String methodName) {
        // The action string must equal the one in actions and in handleIntent, or the event is not
        // counted.
        Intent intent = new Intent("publicApiEvent").putExtra("methodName", methodName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    final JSONObject flushMetrics() {
        // The file is deleted right after reading, so counts written later go into a fresh file.
        JSONObject metricData = SdkFileUtil.readJsonFile(context, "gallevo_public_api_metrics");
        deleteMetricFile();
        return metricData;
    }

    @Override
    final List<String> getSupportedActions() {
        return actions;
    }

    @Override
    final MetricType getMetricType() {
        return MetricType.PublicApiInstrumentation;
    }

    @Override
    final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();

        // Intents with any other action are ignored.
        if ("publicApiEvent".equals(action)) {
            String method = intent.getStringExtra("methodName");

            JSONObject jsonObject = SdkFileUtil.readJsonFile(context, "gallevo_public_api_metrics");
            // A missing or unreadable file starts the counts from an empty object.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            //Saving below to file in format {"MethodName":{"total":1}}
            JSONObject methodJSON = new JSONObject();
            try {
                if (jsonObject.has(method)) {
                    // For example, {"startTrip":{"total":2}} becomes {"startTrip":{"total":3}}.
                    methodJSON = jsonObject.getJSONObject(method);
                    methodJSON.put("total", methodJSON.getInt("total") + 1);
                } else {
                    methodJSON.put("total", 1);
                }
                jsonObject.put(method, methodJSON);
                // The whole object is rewritten on each event, not appended.
                SdkFileUtil.writeFile(context, "gallevo_public_api_metrics",
                        jsonObject.toString()
                                .getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                GallevoLogger.debugTagged("PublicApiMetricGenerator", "writeToFile",
                        ExceptionMessages.appendMessage(e,
                                Strings.startBuilder("Unable to add metric fields to the JSON Object: ")));
            } catch (IOException e) {
                GallevoLogger.debugTagged("PublicApiMetricGenerator", "writeToFile",
                        Strings.startBuilder("Unable to write metric to file: ").append(e.getMessage()).toString());
            }
        }
    }

    @Override
    final void deleteMetricFile() {
        File metricsFile = new File(FileUtils.getSdkDirectory(context),
                "gallevo_public_api_metrics");
        // File.delete also returns false when the file does not exist, so that case logs a warning
        // too.
        if (!metricsFile.delete()) {
            GallevoLogger.warn("PublicApiMetricGenerator", "deleteMetricFile",
                    Strings.startBuilder("Unable to delete file: ").append(metricsFile.getName()).toString());
        }
    }
}
