package com.fenvoza;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import java.util.List;
import java.util.Map;

/**
 * A Wi-Fi scan finished: its access points are kept by BSSID, reported with the connected network,
 * and the task ends.
 */
public class ScanResultsReceiver extends SafeBroadcastReceiver {
    public final WifiInformationTask task;

    public ScanResultsReceiver(WifiInformationTask task) {
        this.task = task;
    }

    @Override
    public void onSafeReceive(Context context, Intent intent) {
        report(task);
    }

    /** Reports what the task has (once) and ends it with success. */
    public static void report(WifiInformationTask task) {
        synchronized (task) {
            if (WifiInformationTask.isTaskFinished(task)) return;
            Map<String, ScanResult> results = WifiInformationTask.getScanResults(task);
            List<ScanResult> scans = WifiInformationTask.getWifiManager(task).getScanResults();
            if (scans != null) {
                for (ScanResult scan : scans) {
                    results.put(scan.BSSID, scan);
                }
            }
            try {
                WifiInformationTask.getTaskContext(task).unregisterReceiver(WifiInformationTask.getScanReceiver(task));
            } catch (IllegalArgumentException e) {
                // never registered
            }
            WifiInformationTask.getTaskListener(task).reportWifiInformation(new WifiInformation(WifiInformationTask.getWifiManager(task), results.values()));
        }
        WifiInformationTask.finishTask(task, true);
    }
}
