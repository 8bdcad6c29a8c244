package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.Arrays;

/**
 * One target's traceroute is reported (one line per hop), then the next target is traced.
 */
public class TracerouteHopCallback extends GarnoLixCallback<TracerouteProbe.TracerouteResult> {
    public final TcpPingTask task;
    public final AnalysisConfig.HostTarget target;

    public TracerouteHopCallback(TcpPingTask task, AnalysisConfig.HostTarget target) {
        this.task = task;
        this.target = target;
    }

    @Override
    public void onResponse(TracerouteProbe.TracerouteResult trace) {
        // A stopped task reports nothing and does not go on to the next target.
        if (TcpPingTask.isTaskStopped(task)) return;
        String lines = TcpPingTask.formatTraceOf(task, trace);
        TcpPingTask.getTaskListener(task).reportTracerouteResult(target.address, trace.ip,
                lines.isEmpty() ? Arrays.<String>asList() : Arrays.asList(lines.split("\n")));
        TcpPingTask.probeNextHopOf(task);
    }
}
