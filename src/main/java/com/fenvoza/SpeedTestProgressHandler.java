package com.fenvoza;

import android.os.SystemClock;

import com.garnolix.speedtest.OnProgressHandler;
import com.garnolix.speedtest.SpeedTest;

/**
 * Reports the speed test's running download and upload estimates, at most one report every two
 * seconds.
 */
public class SpeedTestProgressHandler implements OnProgressHandler {
    public final SpeedTestTask task;
    public long lastReport;

    public SpeedTestProgressHandler(SpeedTestTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(SpeedTest.State state, float progress, double ping, double download, double upload) {
        report(download, upload);
    }

    @Override
    public void onProgress(SpeedTest.State state, float progress, double speed, SpeedTest.TestType type) {
        if (type == SpeedTest.TestType.TYPE_DOWNLOAD) {
            report(speed, -1);
        } else {
            report(SpeedTestTask.getDownloadSpeed(task), speed);
        }
    }

    public final synchronized void report(double download, double upload) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastReport < 2000 || task.isCancelled()) return;
        lastReport = now;
        SpeedTestTask.getTaskConfig(task).reportSpeedProgress(download, upload);
    }
}
