package com.fenvoza;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs a poll task on a thread of its own while active; the task posts itself again for the next
 * poll.
 */
public class PollingService {
    public final Context context;
    public final Handler handler;
    public Runnable pollTask;
    public volatile boolean active;
    public volatile boolean searching;

    public PollingService(Runnable pollTask, Context context) {
        this.pollTask = pollTask;
        this.context = context;
        // Each service has one looper thread, so its polls run one after another.
        HandlerThread thread = new HandlerThread("GarnoLix-" + getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void setPollTask(Runnable pollTask) {
        this.pollTask = pollTask;
    }

    public synchronized void start() {
        // A second start while active posts nothing, so only one chain of polls runs.
        if (active) return;
        active = true;
        handler.post(pollTask);
    }

    public synchronized void stop() {
        active = false;
        // This removes a poll that is posted but not yet run. A poll already running still
        // finishes.
        handler.removeCallbacks(pollTask);
    }

    public boolean isActive() {
        return active;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }
}
