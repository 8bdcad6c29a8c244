package com.fenvoza;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Checks the configured TCP ports one at a time: the server opens each port for this client
 * (open-tcp-port-for-test), then the client tries to reach it and have bytes echoed. Stops when the
 * ports are done or the check duration is over.
 */
public class TcpPortCheckTask extends LoggedTask {
    public final AnalysisConfig settings;
    public final List<Integer> pendingPorts = new ArrayList<>();
    /**
     * volatile so that a setDone from another thread is seen by checkNextPort.
     */
    public volatile boolean done;

    public TcpPortCheckTask(Context context, ApiClient logger, AnalysisConfig settings) {
        super(context, logger, "TCPPortCheckTask");
        this.settings = settings;
    }

    public static void setDone(TcpPortCheckTask task, boolean done) {
        task.done = done;
    }

    @Override
    public void doWork() {
        pendingPorts.addAll(settings.getTcpPorts());
        // A one-shot timer for the check duration, running beside the port checks.
        new Timer().schedule(new ScheduledRefreshTask(this), settings.getTcpPortCheckDuration());
        checkNextPort();
    }

    public synchronized void checkNextPort() {
        // Once the task has finished, later calls do nothing, so finish runs only once.
        if (isFinished()) return;
        // done is checked only between ports, so a port already under check is not interrupted.
        if (done || pendingPorts.isEmpty()) {
            finish(true);
            return;
        }
        // Ports are checked in configured order, and each is removed before its check starts.
        int port = pendingPorts.remove(0);
        getLogger().openTcpPortForTest(port, new PortOpenCallback(this, port));
    }

    public static class PortCheckResult {
        public final int port;
        public final boolean canOpen;
        public final boolean canCommunicate;

        public PortCheckResult(int port, boolean canOpen, boolean canCommunicate) {
            this.port = port;
            this.canOpen = canOpen;
            this.canCommunicate = canCommunicate;
        }
    }
}
