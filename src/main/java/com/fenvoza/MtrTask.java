/*
 * Logged task whose doWork starts a server probe using the MTR targets and options from the
 * analysis settings. The probe reports to an MtrCompletionListener that holds this task. The
 * static accessors let code holding only the task reach its logger and call finish(result).
 */
package com.fenvoza;

import android.content.Context;

/**
 * Runs an MTR probe with the targets from the analysis settings.
 */
public class MtrTask extends LoggedTask {

    public final AnalysisConfig settings;

    public MtrTask(Context context, ApiClient listener, AnalysisConfig settings) {
        super(context, listener, "MTRTask");
        this.settings = settings;
    }

    public static ApiClient getTaskListener(MtrTask task) {
        return task.getLogger();
    }

    public static void finishTask(MtrTask task, boolean result) {
        task.finish(result);
    }

    @Override
    public void doWork() {
        new ServerProbe(settings.getMtrTargets(), settings.getMtrOptions(), new MtrCompletionListener(this)).startProbe();
    }
}
