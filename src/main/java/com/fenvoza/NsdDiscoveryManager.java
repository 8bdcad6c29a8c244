package com.fenvoza;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Android NSD discovery of one service type. Found services enter the registry at once; a lost one
 * leaves it only after staleMs without being found again. Changes reach the listener batched, at
 * most every half second, as the whole current set.
 */
public class NsdDiscoveryManager {
    public static final String TAG = "NsdDiscoveryManager";

    public interface Listener {
        void onServicesChanged(Map<String, Object> services);
    }

    public final NsdManager nsdManager;
    public final String serviceType;
    public final Listener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Mirrors the cache's changes for each key. A null value removes the key. Guarded by this
     * manager's monitor, the same one startDiscovery and stopDiscovery hold.
     */
    public final HashMap<String, Object> pendingServices = new HashMap<>();
    public final TimedCache<String, Object> registry;
    public final Runnable flushTask = new FlushPendingTask(this);
    public NsdDiscoveryListener discoveryListener;
    public boolean running;
    /**
     * True while a flush is posted, so any number of changes within 500 ms lead to only one flush.
     */
    public boolean pending;

    public NsdDiscoveryManager(Context context, String serviceType, int staleMs, Listener listener) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.serviceType = serviceType;
        this.listener = listener;
        // Every change the cache reports schedules a flush 500 ms later, unless one is already
        // waiting.
        this.registry = new TimedCache<>(staleMs, new TimedCache.BackingStore<String, Object>() {
            @Override
            public void put(String key, Object value) {
                synchronized (NsdDiscoveryManager.this) {
                    if (value == null) {
                        pendingServices.remove(key);
                    } else {
                        pendingServices.put(key, value);
                    }
                    if (!pending) {
                        pending = true;
                        handler.postDelayed(flushTask, 500);
                    }
                }
            }
        });
    }

    public static String getTag() {
        return TAG;
    }

    public static boolean isRunning(NsdDiscoveryManager manager) {
        return manager.running;
    }

    public static void setRunning(NsdDiscoveryManager manager, boolean running) {
        manager.running = running;
    }

    public static TimedCache<String, Object> getRegistry(NsdDiscoveryManager manager) {
        return manager.registry;
    }

    /** What the registry holds for a found service: the type it was found under. */
    public static Object getServiceCache(NsdDiscoveryManager manager) {
        return manager.serviceType;
    }

    public static HashMap<String, Object> getPendingServices(NsdDiscoveryManager manager) {
        return manager.pendingServices;
    }

    public static boolean hasPending(NsdDiscoveryManager manager) {
        return manager.pending;
    }

    public static void setPending(NsdDiscoveryManager manager, boolean pending) {
        manager.pending = pending;
    }

    public static Listener getListener(NsdDiscoveryManager manager) {
        return manager.listener;
    }

    public void start() {
        discoveryListener = new NsdDiscoveryListener(this);
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    public void stop() {
        // A stop before start does nothing.
        if (discoveryListener != null) {
            try {
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (IllegalArgumentException e) {
                running = false;
            }
        }
    }

    /** Discovery has started: services found from now on count. */
    public synchronized void startDiscovery(NsdDiscoveryListener listener) {
        running = true;
    }

    /** Discovery has stopped: the registry empties and the listener hears the last state. */
    public synchronized void stopDiscovery(String serviceType, int reason, NsdDiscoveryListener listener) {
        running = false;
        registry.clear();
        // The posted flush is dropped, and pending is cleared with it, so the next change
        // schedules afresh. The listener gets its last call here instead.
        handler.removeCallbacks(flushTask);
        pending = false;
        // The map is copied, so later changes to pendingServices do not reach what the listener
        // holds.
        this.listener.onServicesChanged(new HashMap<>(pendingServices));
    }
}
