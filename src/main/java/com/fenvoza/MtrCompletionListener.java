package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * The MTR probe's result is handed to the realtime client and the task ends.
 */
public class MtrCompletionListener extends GarnoLixCallback<ServerProbe.ProbeResult> {
    public final MtrTask task;

    public MtrCompletionListener(MtrTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(ServerProbe.ProbeResult result) {
        // The result is reported before finishTask ends the task.
        MtrTask.getTaskListener(task).reportProbeResult(result);
        MtrTask.finishTask(task, true);
    }
}
