package com.fenvoza;

import android.content.Context;

/**
 * Reads the router's HNAP device settings and reports them.
 */
public class HnapInformationTask extends LoggedTask {
    public final String target;

    public HnapInformationTask(Context context, ApiClient logger, String target) {
        super(context, logger, "HNAPInformationTask");
        this.target = target;
    }

    public static void finish(HnapInformationTask task, boolean success) {
        task.finish(success);
    }

    public static ApiClient getEnvironment(HnapInformationTask task) {
        return task.getLogger();
    }

    public static String getTarget(HnapInformationTask task) {
        return task.target;
    }

    public static boolean isStopped(HnapInformationTask task) {
        return task.isStopped();
    }

    public static void setDone(HnapInformationTask task, boolean success) {
        task.setDone(success);
    }

    @Override
    public void doWork() {
        // doWork returns as soon as the request is queued. The task ends later, from
        // HnapInformationCallback, which holds this task.
        new HnapHelper(getContext(), target, new HnapInformationCallback(this)).start();
    }
}
