package com.fenvoza;

import java.util.TimerTask;

/**
 * No scan results in time: what the task has so far (at least the connected network) is reported.
 */
public class WifiTimeoutTimerTask extends TimerTask {
    public final WifiInformationTask task;

    public WifiTimeoutTimerTask(WifiInformationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Reports whatever the task holds at this point, whether or not any scan has completed.
        ScanResultsReceiver.report(task);
    }
}
