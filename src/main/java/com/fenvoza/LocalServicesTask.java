/*
 * Pings each configured host plus any added through addHost, runs all probes at once, and marks
 * the task done when onPingFinished has been called once for each started probe. Hosts containing
 * a colon go to LatencyProbe with the timeout in milliseconds. Other hosts go to PingBlaster with
 * the timeout in seconds and the configured TTL. The static helpers give other classes access to
 * the finished flag, the logger and the completion hook.
 */
package com.fenvoza;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class LocalServicesTask extends LoggedTask {
    /**
     * Counts probes that have reported completion and is compared with pingTasks.size() to decide
     * when the task is done.
     */
    public int doneCount;
    /**
     * Only hosts added before doWork runs are pinged.
     */
    public List<String> extraHosts;
    public Queue<Integer> pendingPorts;
    public Set<Startable> pingTasks;
    public final AnalysisConfig settings;

    public LocalServicesTask(Context context, ApiClient apiClient, AnalysisConfig config) {
        super(context, apiClient, "PingBlasterTask");
        this.pingTasks = new HashSet();
        this.extraHosts = new ArrayList();
        this.pendingPorts = new LinkedList();
        this.doneCount = 0;
        this.settings = config;
    }

    public static boolean isFinished(LocalServicesTask task) {
        return task.isFinished();
    }

    public static ApiClient getApiClient(LocalServicesTask task) {
        return task.getLogger();
    }

    public static void onPingFinished(LocalServicesTask task) {
        task.onPingFinished();
    }

    public void addHost(String host) {
        this.extraHosts.add(host);
    }

    @Override
    public synchronized void doWork() {
        // A finished task starts no new probes.
        if (isFinished()) {
            return;
        }
        // Configured hosts come first, then extras. A host listed in both gets two separate
        // probes.
        List<String> allHosts = new ArrayList<>();
        for (String item : this.settings.getHosts()) {
            allHosts.add(item);
        }
        for (String extraHost : this.extraHosts) {
            allHosts.add(extraHost);
        }
        for (String host : allHosts) {
            // a colon in the host means an IPv6 address
            boolean isIpv6 = host.indexOf(58) > -1;
            PingResponseHandler responseHandler = new PingResponseHandler(this, host, isIpv6);
            Startable pingTask;
            if (isIpv6) {
                // LatencyProbe takes the timeout in milliseconds, so a configured 5 seconds
                // becomes 5000.
                pingTask = new LatencyProbe(getContext(), host, responseHandler, null, this.settings.getPacketCount(), this.settings.getPayloadSize(), this.settings.getIntervalMs(), this.settings.getTimeoutSec() * 1000, 0);
            } else {
                pingTask = new PingBlaster(host, responseHandler, null, this.settings.getPacketCount(), this.settings.getPayloadSize(), this.settings.getIntervalMs(), this.settings.getTimeoutSec(), this.settings.getTtl());
            }
            this.pingTasks.add(pingTask);
            pingTask.start();
        }
    }

    /**
     * Cancels every started probe but leaves doneCount and the done flag unchanged.
     */
    public synchronized void cancelAll() {
        for (Startable task : this.pingTasks) {
            task.cancel();
        }
    }

    public final synchronized void onPingFinished() {
        this.doneCount++;
        Logger.info("PingBlasterTask", "pingBlasterDone " + this.doneCount + " " + this.pingTasks.size());
        // Three hosts need three calls before setDone(true). Because this method and doWork share
        // the lock, calls from other threads wait until doWork has started every probe.
        if (this.doneCount == this.pingTasks.size()) {
            setDone(true);
        }
    }
}
