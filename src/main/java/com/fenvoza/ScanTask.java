package com.fenvoza;

import java.util.TimerTask;

/**
 * The UDP port check's time is up; the task sees it when it asks for the next port.
 */
public class ScanTask extends TimerTask {
    public final UdpPortCheckTask task;

    public ScanTask(UdpPortCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.setTimedOut(true);
    }
}
