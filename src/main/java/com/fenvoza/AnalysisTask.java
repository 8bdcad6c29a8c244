package com.fenvoza;

import android.content.Context;

/**
 * One step of an analysis. runTask starts it; it ends once, through finish (or onFinished), with
 * success or failure, and its Listener hears that. cancel stops a task from the outside; a timed-out
 * task is told so and ends itself.
 */
public abstract class AnalysisTask {
    public final Context context;
    public final String name;
    public Listener listener;
    public volatile boolean finished;
    public volatile boolean failed;
    public volatile boolean cancelled;
    public volatile boolean timedOut;

    public interface Listener {
        void onTaskFinished(AnalysisTask task, boolean success);
    }

    public AnalysisTask(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public abstract void execute();

    public void runTask() {
        try {
            execute();
        } catch (RuntimeException e) {
            // A RuntimeException from execute ends the task as failed instead of escaping runTask.
            ErrorReporter.getInstance().report(e);
            finish(false);
        }
    }

    public void finish(boolean success) {
        onFinished(success);
    }

    public void setDone(boolean success) {
        finish(success);
    }

    public void onFinished(boolean success) {
        Listener target;
        synchronized (this) {
            // finished is checked and set under the lock, so only the first finish, cancel or
            // failure reaches the listener.
            if (finished) return;
            finished = true;
            failed = !success;
            target = listener;
        }
        // The listener runs outside the lock, on the thread that ended the task.
        if (target != null) {
            target.onTaskFinished(this, success);
        }
    }

    public void cancel() {
        // This is set even when the task has already finished, in which case the earlier result
        // stands.
        cancelled = true;
        finish(false);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTimedOut(boolean timedOut) {
        // This does not finish the task; ending it is left to the task itself.
        this.timedOut = timedOut;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean hasFailed() {
        return failed;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isStopped() {
        return cancelled;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }
}
