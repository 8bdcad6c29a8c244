/*
 * Collects GPS usage statistics from "gps_usage_event" intents and keeps them in a JSON file in
 * the SDK directory, so they outlive the process. The data is a two-level map from usage kind
 * name, then tag, to a GpsUsageMetrics holding a count and two running averages, plus one running
 * totalDuration. The constructor loads the file into memory. handleIntent updates the in-memory
 * map and rewrites the whole file on every event. flushMetrics hands back the file's JSON and
 * resets both memory and file to empty.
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

public final class GpsUsageMetricGenerator extends MetricGenerator {

  private static final String FILE_NAME = "gallevo_gpsUsageMetricFile";

  /**
   * Keyed by usage kind name, then by tag. Each kind's map that handleIntent creates also has a
   * "total" entry, which receives every sample of that kind.
   */
  private HashMap<String, Map<String, GpsUsageMetrics>> metrics;
  
  /**
   * Sum of getTimestamp() over all events since the last flush.
   */
  private long totalDuration = 0;
  
  private Context context;


  private static final List<String> actions =
      Collections.singletonList("gps_usage_event");

  public GpsUsageMetricGenerator(Context context) {
    super();

    this.context = context;

    // Runs before loadMetrics, so the load reads the file only after this call.
    SdkFileUtil.migrateLegacyFile(context, FILE_NAME);

    loadMetrics();
  }

  /**
   * Always starts from an empty map, so a missing, unreadable or malformed file leaves at most
   * what was parsed before the problem.
   */
  private void loadMetrics() {
    metrics = new HashMap<String, Map<String, GpsUsageMetrics>>();
    File file = new File(FileUtils.getSdkDirectory(context), FILE_NAME);
    if (file.exists()) {
      JSONObject buf = SdkFileUtil.readJsonFile(context, FILE_NAME);
      if (buf == null) {
        return;
      }
      // A JSONException anywhere ends parsing. Kinds already put stay in the map, the rest are
      // dropped, and the error is only logged.
      try {
        Iterator<String> keys = buf.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          // Check if this is the total time
          if (key.equals("totalDuration")) {
            // "totalDuration" sits at the same level as the kind names, so it must be singled out
            // before the remaining keys are read as kind objects.
            totalDuration = buf.getLong("totalDuration");
            continue;
          }
          // Not total time so it must be a Map for a usageKind
          Map<String, GpsUsageMetrics> usageKindMap = new HashMap<String, GpsUsageMetrics>();
          JSONObject jsonObject = buf.getJSONObject(key);
          Iterator<String> tagKeys = jsonObject.keys();
          while (tagKeys.hasNext()) {
            String tagKey = tagKeys.next();
            usageKindMap.put(tagKey,
                new GpsUsageMetrics(jsonObject.getJSONObject(tagKey)));
          }
          metrics.put(key, usageKindMap);
        }
      }  catch (JSONException e) {
        GallevoLogger.debugTagged("GpsUsageMetricGenerator",
            "loadGeneratorFields",
            ExceptionMessages.appendMessage(e,
                Strings.startBuilder("Error occurred extracting gps usage metric field from JSON: ")));
      }
    } else {
      // Create map and reset time
      this.metrics = new HashMap<String, Map<String, GpsUsageMetrics>>();
      this.totalDuration = 0;
      // Writes the empty state at once, so the file exists, with totalDuration 0, from the first
      // run on.
      saveMetrics();
    }
  }

  private void saveMetrics() {
    JSONObject buf = new JSONObject();
    for (String key : metrics.keySet()) {
      Map<String, GpsUsageMetrics> map = metrics.get(key);
      JSONObject mapObject = new JSONObject();
      for (String mapKey : map.keySet()) {
        GpsUsageMetrics value = map.get(mapKey);
        JSONObject valueJson = value.toJson();
        if (valueJson == null) {
          // A null from toJson returns from the whole method before anything is written, so the
          // file keeps its previous contents.
          return;
        }
        try {
          mapObject.put(mapKey, valueJson);
        } catch (JSONException e) {
          GallevoLogger.debugTagged("GpsUsageMetricGenerator", "writeToFile",
              ExceptionMessages.appendMessage(e,
                  new StringBuilder("Couldn't store metrics for: ").append(mapKey).append(": ")));
        }
      }
      try {
        buf.put(key, mapObject);
      } catch (JSONException e) {
        GallevoLogger.debugTagged("GpsUsageMetricGenerator", "writeToFile",
            ExceptionMessages.appendMessage(e,
                new StringBuilder("Couldn't store metrics for: ").append(key).append(": ")));
      }
    }
    try {
      buf.put("totalDuration", totalDuration);
      SdkFileUtil.writeFile(context, FILE_NAME, buf.toString().getBytes());
    } catch (FileNotFoundException e) {
      GallevoLogger.debugTagged("GpsUsageMetricGenerator", "writeToFile",
          Strings.startBuilder("Error opening gps usage metric file: ").append(e.getMessage()).toString());
    } catch (IOException e) {
      GallevoLogger.debugTagged("GpsUsageMetricGenerator", "writeToFile",
          Strings.startBuilder("Unable to close gps usage metric output stream: ")
              .append(e.getMessage()).toString());
    } catch (JSONException e) {
      GallevoLogger.debugTagged("GpsUsageMetricGenerator", "writeToFile",
          ExceptionMessages.appendMessage(e, Strings.startBuilder("Couldn't store metrics for: totalDuration: ")));
    }
  }

  /**
   * Running statistics for one tag: the number of samples, the mean of event timestamps and the
   * mean of event point counts, all in integer arithmetic.
   */
  private static final class GpsUsageMetrics {

    private static final String COUNT = "count";
    private static final String AVERAGE_DURATION = "averageDuration";
    private static final String AVERAGE_NUM_POINTS = "averageNumPoints";

    private int count = 0;
    private long averageDuration = 0;
    private int averageNumPoints = 0;

    public GpsUsageMetrics() {
    }

    public void addSample(GpsUsageEvent event) {
      count++;

      // Incremental mean without keeping a sum: the old mean times the previous count, plus the
      // new value, divided by the new count. Integer division truncates each step. For example,
      // with a mean of 10 after one sample and a new value of 15, the result is (10*1 + 15) / 2 =
      // 12, not 12.5.
      averageDuration =
          (averageDuration * (count - 1) + event.getTimestamp()) / count;

      averageNumPoints =
          (averageNumPoints * (count - 1) + event.getCount()) / count;
    }

    /**
     * Fields read before a failing key keep their values and the rest stay 0. The error is only
     * logged, so the object is still used.
     */
    public GpsUsageMetrics(JSONObject jsonObject) {
      try {
        this.count = jsonObject.getInt(COUNT);
        this.averageDuration = jsonObject.getLong(AVERAGE_DURATION);
        this.averageNumPoints = jsonObject.getInt(AVERAGE_NUM_POINTS);
      } catch (JSONException e) {
        GallevoLogger.debug(
            ExceptionMessages.appendMessage(
                e, Strings.startBuilder("Couldn't extract field from JSON object when creating metric: ")));
      }
    }

    public JSONObject toJson() {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put(COUNT, count);
        jsonObject.put(AVERAGE_DURATION, averageDuration);
        jsonObject.put(AVERAGE_NUM_POINTS, averageNumPoints);
      } catch (JSONException e) {
        GallevoLogger.debugTagged("GpsUsageMetricGenerator$GpsUsageMetrics", "toJson",
            ExceptionMessages.appendMessage(e,
                Strings.startBuilder("Exception occurred when trying to convert gpsUsage metrics to JSON: ")));
        jsonObject = null;
      }
      return jsonObject;
    }
  }

  @Override
  public final void handleIntent(Intent intent) {
    String action = intent.getAction();
    // getAction() must not be null, since equals is called on it. Other actions are ignored.
    if (action.equals("gps_usage_event")) {
      GpsUsageEvent gpsEvent =
          intent.getParcelableExtra("gps_usage_event");
      // A new kind gets both its tag entry and the "total" entry. An existing kind only needs the
      // tag added, since "total" was created with the kind.
      if (!metrics.containsKey(gpsEvent.getUsageKindName())) {
        Map<String, GpsUsageMetrics> map = new HashMap<String, GpsUsageMetrics>();
        map.put(gpsEvent.getTag(), new GpsUsageMetrics());
        map.put("total", new GpsUsageMetrics());
        metrics.put(gpsEvent.getUsageKindName(), map);
      } else {
        Map<String, GpsUsageMetrics> map =
            metrics.get(gpsEvent.getUsageKindName());
        if (!map.containsKey(gpsEvent.getTag())) {
          map.put(gpsEvent.getTag(), new GpsUsageMetrics());
        }
      }
      Map<String, GpsUsageMetrics> map =
          metrics.get(gpsEvent.getUsageKindName());
      // The sample goes to the tag's entry and to the kind's "total". Its timestamp is then added
      // to totalDuration before the save.
      map.get(gpsEvent.getTag()).addSample(gpsEvent);
      // Also add these metrics to the totals
      map.get("total").addSample(gpsEvent);

      // Increment the total time
      totalDuration += gpsEvent.getTimestamp();
      // Save the new metrics
      saveMetrics();
    }
  }

  @Override
  public final JSONObject flushMetrics() {
    // Read before the reset, because saveMetrics below overwrites the file with the empty state.
    JSONObject metricsJson = SdkFileUtil.readJsonFile(context, FILE_NAME);
    metrics = new HashMap<String, Map<String, GpsUsageMetrics>>();
    totalDuration = 0;
    saveMetrics();
    return metricsJson;
  }

  @Override
  public final List<String> getSupportedActions() {
    return actions;
  }

  @Override
  public final MetricType getMetricType() {
    return MetricType.GpsUsage;
  }

  @Override
  final void deleteMetricFile() {
    File metricFile = new File(FileUtils.getSdkDirectory(context), FILE_NAME);
    // File.delete returns false both on failure and when the file does not exist, so either case
    // is logged as a warning.
    if (!metricFile.delete()) {
      GallevoLogger.warn("GpsUsageMetricGenerator",
                          "deleteMetricFile",
                          Strings.startBuilder("Unable to delete file: ").append(metricFile.getName()).toString());
    }
  }
}
