/*
 * Reacts to the speed-test library's completion events for a SpeedTestTask. After the download
 * phase it detaches from the test, snapshots the test's results, clears the task's test reference,
 * stores the download speed and hands the snapshot to a DownloadResultTask on the main looper 500
 * ms later. Any other test type is treated as the upload finishing: it stores the upload speed,
 * reports both speeds and finishes the task.
 */
package com.fenvoza;

import android.os.Handler;

import com.garnolix.speedtest.OnCompleteHandler;
import com.garnolix.speedtest.SpeedTest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedTestCompleteHandler implements OnCompleteHandler {
    public final SpeedTestTask task;

    public SpeedTestCompleteHandler(SpeedTestTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(double speed, SpeedTest.TestType testType) {
        if (testType == SpeedTest.TestType.TYPE_DOWNLOAD) {
            //Handle download complete
            SpeedTestTask.getSpeedTest(task).cancel();
            SpeedTestTask.getSpeedTest(task).removeOnCompleteHandler(SpeedTestTask.getCompleteHandler(task));
            SpeedTestTask.getSpeedTest(task).removeOnProgressHandler(SpeedTestTask.getProgressHandler(task));
            // Every value is read here because setSpeedTest below clears the task's reference,
            // after which getSpeedTest returns null.
            String serverName = SpeedTestTask.getSpeedTest(task).getSelectedServer();
            boolean isOoklaServer = SpeedTestTask.getSpeedTest(task).isServerSelectedFromOoklaList();
            double pingTime = SpeedTestTask.getSpeedTest(task).getPingTime();
            SpeedTestTask.getSpeedTest(task).getDownloadSpeed().doubleValue();
            int totalDownloadThreadNumber = SpeedTestTask.getSpeedTest(task).getTotalDownloadThreadNumber();
            JSONObject downloadResultLoggingDetails = SpeedTestTask.getSpeedTest(task).getDownloadLoggingDetails();
            JSONArray allServers = SpeedTestTask.getSpeedTest(task).getServersInfo();
            long downloadStartTime = SpeedTestTask.getSpeedTest(task).getDownloadStartTime();
            long downloadEndTime = SpeedTestTask.getSpeedTest(task).getDownloadEndTime();
            List<Double> downloadRawSegments = SpeedTestTask.getSpeedTest(task).getDownloadRawSegments();
            List<Double> downloadSegments = SpeedTestTask.getSpeedTest(task).getDownloadGraphableSegments();
            HashMap<String, Boolean> httpsStatuses = SpeedTestTask.getSpeedTest(task).getHttpsStatus();

            // While speedTest is null, finish() on the task returns at once without reporting,
            // until a test is set again.
            SpeedTestTask.setSpeedTest(task, null);
            SpeedTestTask.setDownloadSpeed(task, speed);

            // Add 500ms delay using handler
            new Handler(SpeedTestTask.getMainContext(task).getMainLooper()).postDelayed(new DownloadResultTask(
                    this, serverName, isOoklaServer, pingTime, totalDownloadThreadNumber,
                    downloadResultLoggingDetails, allServers, downloadStartTime, downloadEndTime,
                    downloadRawSegments, downloadSegments, httpsStatuses
            ), 500L);
        } else {
            // The download speed reported here is whatever the download branch stored, or -1 if it
            // never ran.
            SpeedTestTask.setUploadSpeed(task, speed);
            SpeedTestTask.getConfig(task).reportSpeedProgress(Double.valueOf(SpeedTestTask.getDownloadSpeed(task)), Double.valueOf(SpeedTestTask.getUploadSpeed(task)));
            SpeedTestTask.finishTest(task);
        }
    }

    @Override
    public void onComplete(double downPing, double pingTestResult, double upPing) {
    }
}
