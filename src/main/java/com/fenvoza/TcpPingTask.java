/*
 * Probes a list of host targets one at a time. Each probeNextHop call removes the first remaining
 * target and starts a traceroute probe with a per-hop callback. Once the list is empty, the task
 * finishes with success. doWork begins the chain unless the task is already stopped. The static
 * accessors let the callback format results, finish, check for stop and move on to the next
 * target. formatTrace turns a probe result into text up to its last hop.
 */
package com.fenvoza;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TcpPingTask extends LoggedTask {

    public final AnalysisConfig networkMap;
    public List<AnalysisConfig.HostTarget> hops = new ArrayList<>();

    public TcpPingTask(Context context, ApiClient listener, AnalysisConfig analysis) {
        super(context, listener, "NetworkMapTracerouteTask");
        this.networkMap = analysis;
        // A copy of the config's targets; probeNextHop consumes it from the front, leaving the
        // config's list unchanged.
        hops.addAll(analysis.getHostTargets());
    }

    // Accessors used by the per-hop probe callback.
    public static String formatTraceOf(TcpPingTask task, TracerouteProbe.TracerouteResult trace) {
        return task.formatTrace(trace);
    }

    public static void finishTask(TcpPingTask task, boolean success) {
        task.finish(success);
    }

    public static boolean isTaskStopped(TcpPingTask task) {
        return task.isStopped();
    }

    public static ApiClient getTaskListener(TcpPingTask task) {
        return task.getLogger();
    }

    public static void probeNextHopOf(TcpPingTask task) {
        task.probeNextHop();
    }

    public final void probeNextHop() {
        // An empty list, including one empty from the start, finishes the task with success.
        if (this.hops.size() == 0) {
            finish(true);
            return;
        }
        // remove(0) takes targets in list order, so each is probed once.
        final AnalysisConfig.HostTarget hop = hops.remove(0);
        new TracerouteProbe(hop.address, hop.port, networkMap.getTracerouteSettings(), new TracerouteHopCallback(this, hop), null).start();
    }

    // One line per hop: "<hop>: <address>\t<latency>ms", or "*" where nothing answered.
    public final String formatTrace(TracerouteProbe.TracerouteResult trace) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < trace.hops.length; i++) {
            final TracerouteProbe.TracerouteHop hop = trace.hops[i];
            // Empty slots are numbered i + 1, while filled slots print their own number.
            if (hop == null) {
                // Output stops at the first slot past lastHop, e.g. lastHop 3 prints at most hops
                // 1 to 3.
                if (i + 1 > trace.lastHop) {
                    break;
                }
                builder.append(i + 1).append(": *");
            } else {
                if (hop.number > trace.lastHop) {
                    break;
                }
                // A latency of -1 prints "*" in place of the time, e.g. hop 2 at 12 ms ends
                // "\t12ms" but at -1 ends "\t*".
                builder.append(hop.number).append(": ").append(hop.address).append("\t").append(hop.latency == -1 ? "*" : hop.latency + "ms");
            }
            // A newline follows every slot but the array's last, so stopping early at lastHop
            // leaves a trailing newline.
            if (i < trace.hops.length - 1) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    @Override
    public void doWork() {
        // A task stopped before doWork never starts a probe.
        if (this.isStopped()) {
            return;
        }
        probeNextHop();
    }
}
