/*
 * Records statistics for completed jobs from "job_event" intents, kept as one JSON object per
 * lowercase job tag and written to a file after each update. Each tag object holds a count and a
 * running average latency per job type (Required, Preferred, Immediate). It also holds one
 * execution-time field that stays a sum until flushMetrics divides it by the job count.
 * flushMetrics returns that object and starts over with an empty one.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobSchedulerMetricGenerator extends MetricGenerator {


  public static final int DEFAULT_COUNT = 0;

  private static final String FILE_NAME = "gallevo_job_scheduler_metric_file";

  private static final List<String> actions = Collections.singletonList(
      "job_event");

  private final Context context;

  /**
   * Loaded in the constructor from the file, or empty when readJsonFile returns null. This is the
   * only in-memory copy, and it is rewritten to disk whole.
   */
  private JSONObject metrics;

  JobSchedulerMetricGenerator(Context context) {
    super();

    this.context = context;

    SdkFileUtil.migrateLegacyFile(context, FILE_NAME);

    JSONObject metricsJson = SdkFileUtil.readJsonFile(context, FILE_NAME);
    metrics = metricsJson != null ? metricsJson : new JSONObject();
  }

  @Override
  final void handleIntent(Intent intent) {
    if ("job_event".equals(intent.getAction())) {
      recordJobComplete(intent);
    }
  }

  void recordJobComplete(Intent intent) {

    // The "tag" extra must be present, because startsWith is called on it. A tag with neither
    // prefix keeps its full text and counts as Required.
    String tag = intent.getStringExtra("tag");
    String jobTypeString = "Required";

    // Strip the "gallevo_required_" (17 chars) or "gallevo_" (8 chars) prefix
    if (tag.startsWith("gallevo_required_")) {
      // 17 and 8 are the lengths of the two prefixes. The longer prefix is checked first because
      // it also starts with the shorter one.
      tag = tag.substring(17);
    } else if (tag.startsWith("gallevo_")) {
      tag = tag.substring(8);
      jobTypeString = "Preferred";
    }
    String lowercaseTag = tag.toLowerCase(Locale.US);
    // Only an "upload" tag can be Immediate, and that overrides the prefix type. For example,
    // "gallevo_upload" with isImmediate true counts toward numImmediate, not numPreferred.
    if ("upload".equals(lowercaseTag) && intent.getBooleanExtra("isImmediate", false)) {
      jobTypeString = "Immediate";
    }

    final long latency = intent.getLongExtra("latency", 0);
    final long executionDuration = intent.getLongExtra("executionDuration", 0);

    try {
      // Retrieve the job scheduler metrics data for the current tag from the metric JSON Object
      JSONObject metricObject = metrics;
      JSONObject jsonData = metricObject.optJSONObject(lowercaseTag);
      if (jsonData == null) {
        jsonData = new JSONObject();
        metricObject.put(lowercaseTag, jsonData);
      }
      String numJobString = "num".concat(jobTypeString);
      int numJobs = jsonData.optInt(numJobString);
      jsonData.put(numJobString, numJobs + 1);
      String averageLatencyString = "averageLatency".concat(jobTypeString);
      long currentLatency = jsonData.optLong(averageLatencyString);
      // Running mean per job type. With 2 earlier jobs averaging 100 and a new latency of 130, the
      // result is (100*2 + 130) / 3 = 110, truncated by long division.
      jsonData.put(averageLatencyString, ((currentLatency * numJobs) + latency) / (numJobs + 1));
      // Despite its name, this is a sum over all job types of the tag, which flushMetrics turns
      // into an average.
      jsonData.put("averageExecutionTime",
          executionDuration + jsonData.optLong("averageExecutionTime"));

      writeMetricsToFile(context, this.metrics);

    } catch (JSONException e) {
      GallevoLogger.debugTagged("JobSchedulerMetricGenerator", "recordJobComplete",
          ExceptionMessages.appendMessage(e, Strings.startBuilder("Unable to process metrics for job scheduler: ")));
    }

  }

  @Override
  final JSONObject flushMetrics() {
    JSONObject metricsDoc = this.metrics;
    Iterator<String> iterator = metricsDoc.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      try {
        JSONObject jsonObject = metricsDoc.getJSONObject(key);
        final int numRequired = jsonObject.optInt("numRequired", 0);
        final int numPreferred = jsonObject.optInt("numPreferred", 0);
        final int numImmediate = jsonObject.optInt("numImmediate", 0);
        final int total = numRequired + numPreferred + numImmediate;
        // Divides the summed execution time by the jobs of all three types, so 900 over 3 jobs
        // becomes 300. A tag with no counted jobs keeps its raw value.
        if (total > 0 && jsonObject.has("averageExecutionTime")) {
          jsonObject.put("averageExecutionTime",
              jsonObject.getLong("averageExecutionTime") / total);
        }
      } catch (JSONException e) {
        GallevoLogger.debugTagged("JobSchedulerMetricGenerator",
            "calculateAverageExecutionTimeCounts",
            ExceptionMessages.appendMessage(e, Strings.startBuilder("unable to extract json object for job type: ")));
      }
    }
    // The averaged object goes to the caller, and the generator keeps a new empty one, which is
    // also written to the file.
    this.metrics = new JSONObject();
    writeMetricsToFile(context, this.metrics);

    return metricsDoc;
  }

  @Override
  final List<String> getSupportedActions() {
    return actions;
  }

  @Override
  final MetricType getMetricType() {
    return MetricType.JobScheduler;
  }

  @Override
  final void deleteMetricFile() {
    File metricFile = new File(FileUtils.getSdkDirectory(context), FILE_NAME);
    if (!metricFile.delete()) {
      GallevoLogger.warn("JobSchedulerMetricGenerator", "deleteMetricFile",
          Strings.startBuilder("Unable to delete file: ").append(metricFile.getName()).toString());
    }
  }

  private static void writeMetricsToFile(Context context,
     JSONObject metrics) {
    try {
      // Write failures are only logged, and the in-memory metrics stay as they are.
      SdkFileUtil.writeFile(context, FILE_NAME, metrics.toString().getBytes());
    } catch (IOException e) {
      GallevoLogger.debugTagged("JobSchedulerMetricGenerator",
          "flushMetricsToFile", "Failed to write job scheduler metrics");
    }
  }
}
