/*
 * Collects daily SDK metrics by fanning local broadcasts out to a fixed set of metric generators
 * and periodically persisting their accumulated output. The constructor builds the generator list
 * once and registers for the union of every generator's supported actions. Each received intent
 * first checks whether more than a day has passed since the last flush, which is a timestamp
 * stored in shared preferences. If so, each generator's metrics are saved as debug data items
 * through the pipeline, and only then is the intent handed to every generator. After unregister
 * the receiver ignores intents, and stopAll deletes each generator's metric file without
 * registering anything.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class DriveBroadcastReceiver extends GatedBroadcastReceiver {

    private final Context context;
    /**
     * Shared-preferences store that holds the last flush timestamp across process restarts; -1
     * means it has never been set.
     */
    private final GallevoSharedPreferences database;
    private final DataStore pipeline;

    /**
     * Built once in the constructor; the same instances receive every intent and are flushed
     * together.
     */
    private ArrayList<MetricGenerator> modules;
    /**
     * Cleared by unregister so that intents already in flight are dropped by handleIntent.
     */
    private boolean enabled = true;

    public DriveBroadcastReceiver(Context context,
                                  DataStore pipeline) {
        this.context = context;
        this.pipeline = pipeline;
        this.database = GallevoSharedPreferences.getInstance(context);
        // Seeds the flush clock on first run, so the first flush happens one day after install
        // rather than on the first intent.
        if (database.getLastSdkMetricTimestamp() == -1) {
            database.setLastSdkMetricTimestamp(Clock.currentTimeMillis());
        }
        // The cast holds because createModules builds an ArrayList.
        this.modules = (ArrayList<MetricGenerator>) createModules(context, pipeline);
        // The filter is the union of all generators' actions, so a generator sees intents meant
        // for others too and must ignore those itself.
        IntentFilter filter = new IntentFilter();
        for (MetricGenerator module : modules) {
            for (String action : module.getSupportedActions()) {
                filter.addAction(action);
            }
        }
        register(LocalBroadcastManager.getInstance(context), filter);

    }

    public void unregister() {
        unregister(LocalBroadcastManager.getInstance(context));
        enabled = false;
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        if (!enabled) {
            return;
        }
        long currentTime = Clock.currentTimeMillis();

        long lastFlush = database.getLastSdkMetricTimestamp();
        // Guards against the timestamp being reset to -1 after construction; seeding it here keeps
        // timeSinceLastFlush at zero instead of a huge value.
        if (lastFlush == -1) {
            database.setLastSdkMetricTimestamp(currentTime);
            lastFlush = currentTime;
        }
        long timeSinceLastFlush = currentTime - lastFlush;
        // Example: a last flush at T and an intent at T plus 25 hours gives 90,000,000 ms, which
        // exceeds 86,400,000, so every generator is flushed.
        if (timeSinceLastFlush > TimeUnit.DAYS.toMillis(1)) {
            for (MetricGenerator moduleIt : modules) {
                JSONObject metrics = moduleIt.flushMetrics();
                // A generator with nothing to report returns null and produces no item.
                if (metrics != null) {
                    MetricType metricType = moduleIt.getMetricType();
                    // The base JSON covers the window from the previous flush, and timestampEnd
                    // closes it at the current time.
                    JSONObject dataJson = DebugDataBuilder.buildBaseJson(database, lastFlush);
                    try {
                        dataJson.put("timestampEnd", currentTime);
                        dataJson.put("metricType", metricType.value);
                    } catch (JSONException e) {
                        // This will never happen
                    }
                    pipeline.getDebugDataStore().save(new DebugDataStore.DebugDataItem("SdkMetric", dataJson, metrics));
                }
            }
            // Advanced only after a flush, so the window keeps growing until it passes one day.
            database.setLastSdkMetricTimestamp(currentTime);
        }
        // Dispatch happens after the flush, so the triggering intent counts toward the next
        // window.
        for (MetricGenerator moduleIt: modules) {
            moduleIt.handleIntent(intent);
        }
    }

    public static void stopAll(Context context) {
        // Fresh generators with a null pipeline are enough here because they are only used to
        // delete their metric files.
        for (MetricGenerator generator : createModules(context, null)) {
            generator.deleteMetricFile();
        }
    }

    /**
     * Builds a new instance of each of the twelve generators in a fixed order, which is also the
     * order of flushing and dispatch.
     */
    static List<MetricGenerator> createModules(Context context,
                                              DataStore pipeline) {
        List<MetricGenerator> modules = new ArrayList<>();
        modules.add(new NetworkMetricGenerator(context));
        modules.add(new InDetectionStateMetricGenerator(context));
        modules.add(new GpsUsageMetricGenerator(context));
        modules.add(new CPUMetricGenerator(context));
        modules.add(new ActivityUsageMetricGenerator(pipeline));
        modules.add(new JobSchedulerMetricGenerator(context));
        modules.add(new TsmTransitionMetricGenerator(context));
        modules.add(new DriveResumesMetricGenerator(context));
        modules.add(new PlayApiClientSuspendedMetricGenerator(context));
        modules.add(new PublicApiMetricGenerator(context));
        modules.add(new CollisionCallbackLatencyMetricGenerator(context));
        modules.add(new GeofenceBreachMetricGenerator(context));
        return modules;
    }
}
