package com.fenvoza;

import java.util.TimerTask;

/**
 * Starts the Wi-Fi scan whose results ScanResultsReceiver reports.
 */
public class WifiScanTimerTask extends TimerTask {
    public final WifiInformationTask task;

    public WifiScanTimerTask(WifiInformationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Once the task is finished, no new scan is started, even if the timer still fires.
        if (WifiInformationTask.isTaskFinished(task)) return;
        try {
            WifiInformationTask.getWifiManager(task).startScan();
        } catch (SecurityException e) {
            // without the permission only the connected network is reported
        }
    }
}
