/*
 * Runs a stored Runnable on its own background HandlerThread, posting it with a fixed 5-second
 * delay, and tracks a running flag. Starting, or setting the flag to true, asks the listener's
 * session state to update; stopping removes pending posts of the task and clears the flag without
 * notifying anyone. The thread keeps running until finalize quits it.
 */
package com.fenvoza;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class PeriodicTaskRunner extends BaseMarker {

    public Runnable task;
    public HandlerThread handlerThread;
    public Handler handler;
    /**
     * Boxed, but set to false in the constructor, so isRunning() can unbox it safely after
     * construction.
     */
    public Boolean isRunning;
    public RemoteControlClient listener;
    public Context context;

    public Handler getHandler() {
        return handler;
    }

    public void setListener(RemoteControlClient listener) {
        this.listener = listener;
    }

    public void setTask(Runnable task) {
        this.task = task;
    }

    public void setRunning(boolean running) {
        isRunning = running;
        if (listener != null && isRunning) {
            listener.getSessionState().update(listener, context);
        }
    }

    public PeriodicTaskRunner(String tag, RemoteControlClient listener, Context context) {
        handlerThread = new HandlerThread("handler-thread-" + tag);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        this.isRunning = false;
        this.listener = listener;
        this.context = context;
    }

    public void postDelayedTask(Runnable r) {
        handler.postDelayed(r, 5000);
    }

    public boolean isRunning() {
        return this.isRunning;
    }

    public void startTask() {
        postDelayedTask(task);
        isRunning = true;
        if (listener != null) {
            listener.getSessionState().update(listener, context);
        }
    }

    /**
     * Only posts made with this same Runnable instance are removed, so a task posted under another
     * instance stays queued.
     */
    public void cancelTask(Runnable r) {
        handler.removeCallbacks(r);
    }

    public void stop() {
        cancelTask(task);
        isRunning = false;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();

        handlerThread.quit();
    }
}
