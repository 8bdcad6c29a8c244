package com.fenvoza;

import android.content.Context;

/**
 * A traceable task, reports its states to the logger
 */
public abstract class LoggedTask extends AnalysisTask {
    public final ApiClient logger;

    public LoggedTask(Context context, ApiClient logger, String name) {
        super(context, name);

        this.logger = logger;
    }

    public abstract void doWork();

    @Override
    public void finish(boolean success) {
        // Guarding on isFinished() keeps "done" from being reported twice when finish runs more
        // than once.
        if (isFinished()) return;

        getLogger().reportTaskState(getName(), "done");

        super.finish(success);
    }

    @Override
    public void execute() {
        // "started" is reported before doWork(), so it comes before any "done" the work triggers.
        getLogger().reportTaskState(getName(), "started");

        doWork();
    }

    public final ApiClient getLogger() {
        return logger;
    }
}
