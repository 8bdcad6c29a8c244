package com.fenvoza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds which mDNS service types the network offers (the DNS-SD meta query) within durationMs; the
 * types end up in serviceTypes.
 */
public class NsdDiscoveryTask extends LoggedTask implements NsdDiscoveryManager.Listener {
    public static final String META_QUERY = "_services._dns-sd._udp";

    public final int durationMs;
    public List<String> serviceTypes = new ArrayList<>();
    public final List<String> found = new ArrayList<>();
    public NsdDiscoveryManager manager;

    public NsdDiscoveryTask(Context context, ApiClient logger, int durationMs) {
        super(context, logger, "NSDDiscoveryTask");
        this.durationMs = durationMs;
    }

    public static void finishTask(NsdDiscoveryTask task, boolean success) {
        task.finish(success);
    }

    @Override
    public void doWork() {
        // durationMs serves both as the run's length and as the registry's stale time.
        manager = new NsdDiscoveryManager(getContext(), META_QUERY, durationMs, this);
        manager.start();
        new Handler(Looper.getMainLooper()).postDelayed(new SafeRunnable() {
            @Override
            public void execute() {
                manager.stop();
                List<String> types;
                // onServicesChanged may still add types on another thread, so the list is copied
                // under the same lock.
                synchronized (found) {
                    types = new ArrayList<>(found);
                }
                new StringListCallback(NsdDiscoveryTask.this).onResponse(types);
            }
        }, durationMs);
    }

    @Override
    public void onServicesChanged(Map<String, Object> services) {
        // Types are only added, each once, and never removed during the run.
        synchronized (found) {
            for (String key : services.keySet()) {
                // "<name>.<protocol>.local" names the type "<name>.<protocol>."
                String type = key.endsWith("local") ? key.substring(0, key.length() - "local".length()) : key;
                if (!found.contains(type)) found.add(type);
            }
        }
    }
}
