package com.fenvoza;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds devices by UDP broadcast: one scan per configured probe (port and payload). The devices that
 * answer join the configuration's device entries, which an inner PingBlasterTask then identifies
 * over TCP; the task ends when that inner task has.
 */
public class BroadcastDiscoveryTask extends LoggedTask {
    public final AnalysisConfig settings;
    public final String broadcastAddress;
    public final Map<String, LocalBroadcaster.Device> discoveredDevices = new ConcurrentHashMap<>();
    public final List<DiscoveryThread> threads = new ArrayList<>();
    public volatile boolean innerActive;

    public BroadcastDiscoveryTask(Context context, ApiClient logger, AnalysisConfig settings, String broadcastAddress) {
        super(context, logger, "BroadcastDiscoveryTask");
        this.settings = settings;
        this.broadcastAddress = broadcastAddress;
    }

    public static AnalysisConfig getTaskConfig(BroadcastDiscoveryTask task) {
        return task.settings;
    }

    public static void setInnerActive(BroadcastDiscoveryTask task, boolean active) {
        task.innerActive = active;
        // The task ends with success whatever the value of active.
        task.finish(true);
    }

    @Override
    public void doWork() {
        for (AnalysisConfig.BroadcastProbe probe : settings.getBroadcastProbes()) {
            threads.add(new DiscoveryThread(this, probe));
        }
        // With no probes configured, the scans are skipped and the task goes straight to
        // identifying the entries.
        if (threads.isEmpty()) {
            startInnerTask();
            return;
        }
        // All threads are built before any starts, so onThreadStopped always checks the whole
        // list.
        for (DiscoveryThread thread : threads) {
            thread.start();
        }
    }

    @Override
    public void cancel() {
        for (DiscoveryThread thread : threads) {
            // Each thread is flagged before the task ends; the threads read the flag through
            // isCancelled.
            thread.cancelled = true;
        }
        super.cancel();
    }

    public final synchronized void onThreadStopped() {
        for (DiscoveryThread thread : threads) {
            // Waits while any thread has started and not yet stopped; the last one to stop starts
            // the inner task.
            if (thread.running && !thread.stopped) return;
        }
        startInnerTask();
    }

    public final void startInnerTask() {
        // Nothing starts once this task has finished, e.g. after cancel.
        if (isFinished()) return;
        new PingBlasterTask(getContext(), getLogger(), settings, new PairResponseCallback(this)).runTask();
    }

    /** One probe's scan. */
    public static class DiscoveryThread extends WorkerThread {
        public final BroadcastDiscoveryTask owner;
        public final AnalysisConfig.BroadcastProbe probe;
        public volatile boolean running;
        public volatile boolean stopped;
        public volatile boolean cancelled;

        public DiscoveryThread(BroadcastDiscoveryTask owner, AnalysisConfig.BroadcastProbe probe) {
            this.owner = owner;
            this.probe = probe;
        }

        public static void markRunning(DiscoveryThread thread, boolean running) {
            thread.running = running;
            // Only the change to not running counts as a stop for the owner.
            if (!running) thread.owner.onThreadStopped();
        }

        public static void markStopped(DiscoveryThread thread, boolean stopped) {
            thread.stopped = stopped;
            thread.owner.onThreadStopped();
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            // Set before the broadcaster starts, so the owner waits for this thread.
            running = true;
            // The probe payload is stored as Base64 and is decoded here before sending.
            new LocalBroadcaster(owner.broadcastAddress, probe.port, Base64.decode(probe.payload, Base64.DEFAULT), probe.durationMs,
                    owner.getLogger(), new ServiceCollectionCallback(this, owner)).start();
        }
    }
}
