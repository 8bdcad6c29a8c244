package com.fenvoza;

import com.garnolix.speedtest.SpeedTest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * After the download measurement: a new engine measures the upload against the server the download
 * chose, carrying the download's results along for the final report.
 */
public class DownloadResultTask extends SafeRunnable {
    public final SpeedTestCompleteHandler handler;
    public final String serverName;
    public final boolean isOoklaServer;
    public final double pingTime;
    public final int totalDownloadThreadNumber;
    public final JSONObject downloadDetails;
    public final JSONArray allServers;
    public final long downloadStartTime;
    public final long downloadEndTime;
    public final List<Double> downloadRawSegments;
    public final List<Double> downloadSegments;
    public final HashMap<String, Boolean> httpsStatuses;

    public DownloadResultTask(SpeedTestCompleteHandler handler, String serverName, boolean isOoklaServer, double pingTime,
                              int totalDownloadThreadNumber, JSONObject downloadDetails, JSONArray allServers,
                              long downloadStartTime, long downloadEndTime, List<Double> downloadRawSegments,
                              List<Double> downloadSegments, HashMap<String, Boolean> httpsStatuses) {
        this.handler = handler;
        this.serverName = serverName;
        this.isOoklaServer = isOoklaServer;
        this.pingTime = pingTime;
        this.totalDownloadThreadNumber = totalDownloadThreadNumber;
        this.downloadDetails = downloadDetails;
        this.allServers = allServers;
        this.downloadStartTime = downloadStartTime;
        this.downloadEndTime = downloadEndTime;
        this.downloadRawSegments = downloadRawSegments;
        this.downloadSegments = downloadSegments;
        this.httpsStatuses = httpsStatuses;
    }

    @Override
    public void execute() {
        SpeedTestTask task = handler.task;
        // A task cancelled or finished while the download ran never starts the upload.
        if (task.isCancelled() || task.isFinished()) return;
        SpeedTest upload = new SpeedTest(SpeedTestTask.getAppContext(task));
        // The fresh engine becomes the task's current one in place of the download engine.
        SpeedTestTask.setSpeedTest(task, upload);
        // The same progress and complete handlers are attached, so upload events arrive where the
        // download's did.
        upload.addOnProgressHandler(SpeedTestTask.getProgressHandler(task));
        upload.addOnCompleteHandler(SpeedTestTask.getCompleteHandler(task));
        // The download speed is read from the task at this moment, not carried in this object.
        upload.startUploadTestWithBestServer(serverName, isOoklaServer, pingTime, SpeedTestTask.getDownloadSpeed(task),
                totalDownloadThreadNumber, downloadDetails, allServers, downloadStartTime, downloadEndTime,
                downloadRawSegments, downloadSegments, httpsStatuses);
    }
}
