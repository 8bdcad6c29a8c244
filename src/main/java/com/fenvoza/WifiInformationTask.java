/*
 * Logged task that holds a map of ScanResult values keyed by string, plus the settings, the
 * WifiManager and a scan-results receiver. The receiver and timer tasks are each built with this
 * task and reach its state through the static accessors. doWork first gets the WifiManager and
 * registers the receiver for SCAN_RESULTS_AVAILABLE_ACTION. It then schedules two timer tasks,
 * using the Wi-Fi scan delay and the Wi-Fi timeout from the settings.
 */
package com.fenvoza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class WifiInformationTask extends LoggedTask {

    public final Map<String, ScanResult> scanResults = new HashMap<String, ScanResult>();
    public final AnalysisConfig settings;
    public WifiManager wifiManager;
    /**
     * Created with the task, so the same instance is registered in doWork and returned by
     * getScanReceiver.
     */
    public BroadcastReceiver scanReceiver = new ScanResultsReceiver(this);

    public WifiInformationTask(Context context, AnalysisConfig settings, ApiClient listener) {
        super(context, listener, "WifiInformationTask");
        this.settings = settings;
    }

    public static BroadcastReceiver getScanReceiver(WifiInformationTask task) {
        return task.scanReceiver;
    }

    public static void finishTask(WifiInformationTask task, boolean result) {
        task.finish(result);
    }

    public static Context getTaskContext(WifiInformationTask task) {
        return task.getContext();
    }

    /**
     * Same effect as finishTask: both call finish(result).
     */
    public static void completeTask(WifiInformationTask task, boolean result) {
        task.finish(result);
    }

    public static boolean isTaskFinished(WifiInformationTask task) {
        return task.isFinished();
    }

    public static WifiManager getWifiManager(WifiInformationTask task) {
        return task.wifiManager;
    }

    public static Map getScanResults(WifiInformationTask task) {
        return task.scanResults;
    }

    public static AnalysisConfig getSettings(WifiInformationTask task) {
        return task.settings;
    }

    public static ApiClient getTaskListener(WifiInformationTask task) {
        return task.getLogger();
    }

    @Override
    public void doWork() {

        // Abort if already finished
        if (isFinished()) return;

        // Looked up from the application context rather than directly from the task context.
        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Listen for scan results; registration failures are ignored
        try {
            // Any exception from registration is swallowed, so the timers below are still
            // scheduled even if no scan broadcast can arrive.
            getContext().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch (Exception e) {
        }

        // Schedule the scan and timeout timer tasks
        new Timer().schedule(new WifiScanTimerTask(this), settings.getWifiScanDelay());

        // Each timer task runs on its own new Timer, once, after the given number of milliseconds.
        new Timer().schedule(new WifiTimeoutTimerTask(this), settings.getWifiTimeout());
    }
}
