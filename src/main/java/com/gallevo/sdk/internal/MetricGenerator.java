package com.gallevo.sdk.internal;

import android.content.Intent;

import org.json.JSONObject;

import java.util.List;

/**
 * Collects one kind of SDK metric from local broadcasts. {@link DriveBroadcastReceiver} hands
 * each generator the broadcasts of its supported actions and, once a day, uploads what
 * {@link #flushMetrics()} returns under the generator's metric type.
 */
public abstract class MetricGenerator {

    /**
     * @return the metrics gathered since the last flush, or null if there are none; the generator
     * starts over afterwards
     */
    abstract JSONObject flushMetrics();

    /**
     * @return the local broadcast actions this generator handles
     */
    abstract List<String> getSupportedActions();

    abstract MetricType getMetricType();

    abstract void handleIntent(Intent intent);

    /**
     * Deletes the file the generator keeps its metrics in, if it keeps one.
     */
    void deleteMetricFile() {
    }

    /**
     * Forgets the metrics gathered so far.
     */
    void reset() {
    }
}
