/*
 * Keeps Play API client suspension events in a JSON file in the SDK directory and hands them over
 * as metrics. handleIntent reads the file, adds the intent's cause, timestamp and client type
 * under "details", and writes the file back. flushMetrics returns the stored JSON and resets the
 * file to one empty details entry, and deleteMetricFile removes the file. Only intents whose
 * action is the single supported event name are processed.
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

public final class PlayApiClientSuspendedMetricGenerator extends MetricGenerator {

  public static final int DEFAULT_VALUE = 0;
  private static final String EVENT_NAME = "playApiClientSuspensionEvent";
  private static final String TAG = "PlayApiClientSuspendedMetricGenerator";
  private static final String FILE_NAME = "gallevo_play_api_client_suspended_metrics";
  private static final List<String> EVENT_NAMES = Collections.singletonList(EVENT_NAME);

  private Context context;

  PlayApiClientSuspendedMetricGenerator(Context context) {
    this.context = context;
    // Migrates any legacy copy of the metrics file before the first read or write.
    SdkFileUtil.migrateLegacyFile(context, FILE_NAME);
  }

  @Override
  final void handleIntent(Intent intent) {
    if (intent == null) {
      return;
    }

    final String action = intent.getAction();
    if (action.equals(EVENT_NAME)) {
      // Missing numeric extras default to -1; a missing client type is null, and put with a null
      // value leaves that key out of the entry.
      int cause = intent.getIntExtra("cause", -1);
      long timestamp = intent.getLongExtra("suspensionTimestamp", -1);
      String clientType = intent.getStringExtra("clientType");

      // A null result starts a fresh object.
      JSONObject metrics = SdkFileUtil.readJsonFile(context, FILE_NAME);
      if (metrics == null) {
        metrics = new JSONObject();
      }
      JSONObject details = new JSONObject();
      try {
        // the file writer may throw IOException without declaring it
        if (false) {
          throw (IOException) null;
        }
        details.put("cause", cause);
        details.put("suspensionTimestamp", timestamp);
        details.put("clientType", clientType);
        // accumulate stores the first entry as a single object and turns the key into an array
        // once a second entry is added.
        metrics.accumulate("details", details);
        SdkFileUtil.writeFile(context, FILE_NAME, metrics.toString().getBytes());
      } catch (JSONException e) {
        GallevoLogger.debugTagged(
            TAG,
            "writeToFile",
            ExceptionMessages.appendMessage(e, new StringBuilder("Unable to add metric fields to the object: ")));
      } catch (IOException e) {
        GallevoLogger.debugTagged(
            TAG, "writeToFile", "Unable to write metric to file: " + e.getMessage());
      }
    }
  }

  @Override
  final JSONObject flushMetrics() {
    // The contents are read before the reset, so the returned object holds what was stored before
    // this flush; any reset failure is ignored and the data is still returned.
    JSONObject metrics = SdkFileUtil.readJsonFile(context, FILE_NAME);

    JSONObject emptyMetrics = new JSONObject();
    try {
      // the file writer may throw IOException without declaring it
      if (false) {
        throw (IOException) null;
      }
      emptyMetrics.accumulate("details", new JSONObject());
      SdkFileUtil.writeFile(context, FILE_NAME, emptyMetrics.toString().getBytes());
    } catch (JSONException e) {
    } catch (IOException e) {
    }

    return metrics;
  }

  @Override
  final List<String> getSupportedActions() {
    return EVENT_NAMES;
  }

  @Override
  final MetricType getMetricType() {
    return MetricType.PlayApiClient;
  }

  @Override
  final void deleteMetricFile() {
    File metricsFile = new File(FileUtils.getSdkDirectory(context), FILE_NAME);

    // A failed delete, including when the file does not exist, is only logged.
    if (!metricsFile.delete()) {
      GallevoLogger.warn(TAG, "deleteMetricFile",
          "Unable to delete file: " + metricsFile.getName());
    }
  }
}
