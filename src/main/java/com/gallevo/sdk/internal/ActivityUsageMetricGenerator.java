/*
 * Counts the recognized-activity points stored over the last 24 hours and splits them into points
 * inside recorded trips and points outside, returning both counts as a JSON metric. flushMetrics
 * asks the DataStore for every RecognizedActivity point in the window, then asks again over each
 * Trip's own time span. reset and handleIntent do nothing, so each flush depends only on what the
 * store holds.
 */
package com.gallevo.sdk.internal;

import android.content.Intent;
import android.text.format.DateUtils;

import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.Trip;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityUsageMetricGenerator extends MetricGenerator {

  private static final List<String> metricKeys = Collections.singletonList("recognized_activity_usage");

  private DataStore store;

  public ActivityUsageMetricGenerator(DataStore store) {
    this.store = store;
  }

  /**
   * We are counting the number of points, not the duration representing by the points
   */
  @Override
  public final JSONObject flushMetrics() {
    final long now = Clock.currentTimeMillis();
    // The window starts one day before now and ends at now.
    final long lastTs = now - DateUtils.DAY_IN_MILLIS;

    // count the number of points recorded.
    int numTotalPoints = this.store.getDataPoints(RecognizedActivity.class, lastTs, now, -1).size();

    int numPointsInTrip = 0;

    // count the number of points recorded in trip.
    for (Trip trip : this.store.getDataPoints(Trip.class, lastTs, now, -1)) {
      // A trip's own timestamp and timestampEnd bound this query, so the span is not clipped to
      // the one-day window.
      numPointsInTrip += this.store.getDataPoints(RecognizedActivity.class, trip.timestamp, trip.timestampEnd, -1).size();
    }

    // construct the metric
    try {
      final JSONObject metricObject = new JSONObject();
      metricObject.put("InTripNumPoints", numPointsInTrip);
      // The out-of-trip count is found by subtraction, e.g. 100 points in total with 30 inside
      // trips gives 70.
      metricObject.put("OutOfTripNumPoints", numTotalPoints - numPointsInTrip);

      return metricObject;
    } catch (JSONException e) {
      GallevoLogger.debugTagged("ActivityUsageMetricGenerator", "finalizeMetric",
        "Error creating Recognized Activity Usage Metric in finalize: %s",
        e.getMessage());
    }

    // Reached only when a put throws, and the caller then gets null.
    return null;
  }

  @Override
  public final List<String> getSupportedActions() {
    return metricKeys;
  }

  @Override
  public final MetricType getMetricType() {
    return MetricType.RecognizedActivityUsage;
  }

  @Override
  public final void reset() {}

  @Override
  public final void handleIntent(Intent intent) {}
}
