package com.fenvoza;

import java.util.Timer;

/**
 * Sends the HttpApi's queued results again every period until stopped, so results queued while the
 * backend was out of reach still arrive.
 */
public class SyncManager {
    public final HttpApi httpApi;
    public Timer timer;

    public SyncManager(HttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static void performSync(SyncManager manager) {
        HttpApi.runQueue(manager.httpApi);
    }

    public synchronized void start(long periodMs) {
        // A second start while running is ignored, even with a different period.
        if (timer != null) return;
        timer = new Timer();
        // The first sync runs one period after start, not at once.
        timer.schedule(new PeriodicSyncTask(this), periodMs, periodMs);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
