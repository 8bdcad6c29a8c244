/*
 * Starts a DynamicPingTargetResolver over the configured ping targets and gathers the hosts it
 * finds into resolvedTargets. TargetResolverCallback fills that set through the static accessors
 * here, passes it to callback and then finishes the task. setCallback therefore has to be called
 * before doWork starts the resolver.
 */
package com.fenvoza;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Task wrapper for {@link DynamicPingTargetResolver}
 */
public class DynamicPingTargetTask extends LoggedTask {

    /**
     * A set, so a host the resolver returns more than once is stored once; this same instance is
     * what the callback receives.
     */
    public Set<String> resolvedTargets;

    public DynamicPingTargetResolver scanTask;

    public GarnoLixCallback<Set<String>> callback;

    public AnalysisConfig config;

    /**
     * The config is kept for doWork's target list and for the callback's debug-name check.
     */
    public DynamicPingTargetTask(Context context, ApiClient logger, AnalysisConfig config) {
        super(context, logger, "DynamicPingBlasterTargetResolverTask");
        this.resolvedTargets = new HashSet<>();
        this.config = config;
    }

    public static Set<String> getTargets(DynamicPingTargetTask task) {
        return task.resolvedTargets;
    }

    public static void setFinished(DynamicPingTargetTask task, boolean value) {
        task.finish(value);
    }

    public static DynamicPingTargetResolver getScanTask(DynamicPingTargetTask task) {
        return task.scanTask;
    }

    public static ApiClient getEnvironment(DynamicPingTargetTask task) {
        return task.getLogger();
    }

    public void setCallback(GarnoLixCallback<Set<String>> callback) {
        this.callback = callback;
    }

    @Override
    public void doWork() {
        Logger.info("DynamicPingBlasterTargetResolverTask go");

        // The resolver is kept so the callback can read its raw results for debug reporting.
        this.scanTask = new DynamicPingTargetResolver(
            this.getContext(),
            config.getPingBlasterTargets(),
            new TargetResolverCallback(this)
        );

        this.scanTask.start();
    }
}
