/*
 * Counts geofence breach events in memory and mirrors the counts to a JSON file after each event.
 * The constructor migrates any legacy file and then restores the counts from the file.
 * handleIntent updates the counts and rewrites the file. flushMetrics returns the file's last
 * contents and resets both counts to zero on disk.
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

public final class GeofenceBreachMetricGenerator extends MetricGenerator {
  public static final int FORMAT_VERSION = 0;
  private static final List<String> EVENT_NAMES =
      Collections.singletonList("geofence_breach_event");

  /**
   * Restored from the file at construction and reset by flushMetrics.
   */
  private int totalBreaches = 0;
  private int breachesWithoutLocation = 0;
  private Context context;

  GeofenceBreachMetricGenerator(Context context) {
    this.context = context;
    // Runs before the read so that data in a legacy file is picked up by it.
    SdkFileUtil.migrateLegacyFile(context, "gallevo_geofence_breach_metrics");

    JSONObject metrics =
        SdkFileUtil.readJsonFile(context, "gallevo_geofence_breach_metrics");
    if (metrics != null) {
      this.totalBreaches = metrics.optInt("totalGeofenceBreach", 0);
      this.breachesWithoutLocation =
          metrics.optInt("numGeofenceBreachWithNoLocation", 0);
    }
  }

  /**
   * Write failures are logged, not thrown, so the in-memory counts can run ahead of the file.
   */
  private void writeToFile() {
    JSONObject metrics = new JSONObject();
    try {
      metrics.put("totalGeofenceBreach", totalBreaches);
      metrics.put("numGeofenceBreachWithNoLocation", breachesWithoutLocation);
      SdkFileUtil.writeFile(context,
          "gallevo_geofence_breach_metrics",
          metrics.toString().getBytes(StandardCharsets.UTF_8));
    } catch (JSONException e) {
      GallevoLogger.debugWithException("GeofenceBreachMetricGenerator", "writeToFile", e,
          "Unable to add geofence breach metric fields to the JSON Object: %s", e.getMessage());
    } catch (IOException e) {
      GallevoLogger.debugWithException("GeofenceBreachMetricGenerator", "writeToFile", e,
          "Unable to write geofence breach metric to file: %s", e.getMessage());
    }
  }

  @Override
  final void handleIntent(Intent intent) {
    if (intent == null) {
      return;
    }

    if ("geofence_breach_event".equals(intent.getAction())) {
      // A missing extra counts as having a location. Only an explicit false increments
      // breachesWithoutLocation.
      boolean hasLocation = intent.getBooleanExtra(
          "geofenceBreachWithLocation", true);
      ++this.totalBreaches;
      if (!hasLocation) {
        ++this.breachesWithoutLocation;
      }

      // Rewrites the file on every event, so it always holds the latest totals.
      writeToFile();
    }
  }

  @Override
  final JSONObject flushMetrics() {
    // Reads the file before resetting. For example, after three events with one lacking a
    // location, this returns totalGeofenceBreach 3 and numGeofenceBreachWithNoLocation 1, and the
    // file then holds 0 and 0.
    JSONObject metrics =
        SdkFileUtil.readJsonFile(context, "gallevo_geofence_breach_metrics");
    this.totalBreaches = 0;
    this.breachesWithoutLocation = 0;
    writeToFile();
    return metrics;
  }

  @Override
  final List<String> getSupportedActions() {
    return EVENT_NAMES;
  }

  @Override
  final MetricType getMetricType() {
    return MetricType.Geofence;
  }

  @Override
  final void deleteMetricFile() {
    File file = new File(FileUtils.getSdkDirectory(context),
        "gallevo_geofence_breach_metrics");
    // A failed delete only logs a warning; callers are not told.
    if (!file.delete()) {
      GallevoLogger.warn("GeofenceBreachMetricGenerator", "deleteMetricFile",
          "Unable to delete geofence breach metric file: %s", file.getName());
    }
  }
}
