/*
 * doWork copies the configured ports into pendingPorts, schedules a ScanTask for the check
 * duration and starts the chain with requestNextPort. Each call takes the head of the queue and
 * asks the ApiClient to open that port with a UdpPortOpenCallback. That callback, directly or
 * through PortCheckResultCallback, calls requestNextPort again, so ports are checked in sequence.
 * Failed ports are queued again while busy is false, and reported outcomes are recorded in
 * openedPorts.
 */
package com.fenvoza;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

// Checks the configured UDP ports one at a time
public class UdpPortCheckTask extends LoggedTask {

    /**
     * A port can be added again after a failed attempt, so the same port may be requested several
     * times.
     */
    public ArrayList<Integer> pendingPorts = new ArrayList<>();

    /**
     * Read by the callbacks and requestNextPort: once true, failures are no longer queued again
     * and the next requestNextPort call finishes the task.
     */
    public boolean busy = false;

    /**
     * Holds "port outcome" keys such as "5000 false" that have already been reported, so each pair
     * is reported once.
     */
    public Set<String> openedPorts = new HashSet<>();

    public final ApiClient environment;
    public final AnalysisConfig settings;

    public UdpPortCheckTask(Context context, ApiClient logger, AnalysisConfig settings) {
        super(context, logger, "UDPPortCheckTask");
        this.environment = logger;
        this.settings = settings;
    }

    public static boolean isBusy(UdpPortCheckTask task) {
        return task.busy;
    }

    public static boolean setBusy(UdpPortCheckTask task, boolean value) {
        task.busy = value;
        return value;
    }

    public static Set<String> getOpenedPorts(UdpPortCheckTask task) {
        return task.openedPorts;
    }

    public static ApiClient getEnvironment(UdpPortCheckTask task) {
        return task.getLogger();
    }

    public static ArrayList<Integer> getPendingPorts(UdpPortCheckTask task) {
        return task.pendingPorts;
    }

    /**
     * Starts the task. Non-blocking
     */
    @Override
    public void doWork() {
        // Keeps a second call from starting another timer and queue after the task has ended.
        if (isFinished()) {
            return;
        }

        if (this.settings.getUdpPorts().size() == 0) {
            // No ports to check, complete the task as a success
            finish(true);
            return;
        }

        // Populate queue of pending ports
        pendingPorts.addAll(this.settings.getUdpPorts());

        // Start the timer for the check duration
        Timer timer = new Timer();
        // Timer.schedule with a delay runs ScanTask once, on the Timer's own thread, after the
        // configured duration.
        timer.schedule(new ScanTask(this),
                settings.getUdpPortCheckDuration());

        requestNextPort();
    }

    public void requestNextPort() {
        // The checks run in order: a finished task stays as it is, a timed-out task finishes as
        // failed, and an empty queue or a busy flag finishes as success.
        if (this.isFinished()) {
            // Stop
            return;
        }

        if (isTimedOut()) {
            // time to stop
            finish(false);
            return;
        }

        if (pendingPorts.size() == 0 || busy == true) {
            finish(true);
            return;
        }

        // Taking from the front keeps the configured order, so ports queued again are tested after
        // the rest.
        int port = pendingPorts.remove(0);
        Logger.info("UDPPortCheckTask", "Requesting to open: " + port);

        getLogger().openUdpPortForTest(
                port,
                new UdpPortOpenCallback(this, port)
        );
    }

    /**
     * Result value passed to reportUdpPortCheckResult; as an inner class, each instance also holds
     * a reference to its task.
     */
    public class PortRequest {

        public final int port;
        public final boolean isOpen;

        public PortRequest(int port, boolean isOpen) {
            this.port = port;
            this.isOpen = isOpen;
        }
    }
}
