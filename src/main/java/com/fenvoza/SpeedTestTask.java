/*
 * Runs one speed test through the library's SpeedTest object and turns its outcome into a report.
 * doWork builds the test from the configured server entries and attaches this task's progress and
 * completion handlers; those handlers write the speeds back through the static setters and call
 * finishTest, which detaches the handlers, records the speed pair, logs buildReport and signals
 * completion. The static accessors give the handler classes access to the task's fields and
 * context. The speedTest field is shared by doWork, the handlers and finish; it is null before
 * doWork and after the download handler clears it.
 */
package com.fenvoza;

import android.content.Context;
import android.util.Pair;

import com.garnolix.speedtest.OnCompleteHandler;
import com.garnolix.speedtest.OnProgressHandler;
import com.garnolix.speedtest.SpeedTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestTask extends LoggedTask {
    /**
     * Both speeds stay -1 until a completion callback stores a measurement; volatile so a write
     * from one thread is seen by readers in finish or buildReport on another.
     */
    public volatile double downloadSpeed = -1;
    public volatile double uploadSpeed = -1;
    public OnProgressHandler progressHandler;
    public OnCompleteHandler completeHandler;
    public AnalysisConfig settings;
    public SpeedTest speedTest;
    public Pair<Double, Double> result;

    public SpeedTestTask(Context context, ApiClient config, AnalysisConfig settings) {
        super(context, config, "SpeedtestTask");
        this.progressHandler = new SpeedTestProgressHandler(this);
        this.completeHandler = new SpeedTestCompleteHandler(this);
        this.settings = settings;
    }

    @Override
    public synchronized void doWork() {
        if (isCancelled()) {
            return;
        }

        List<String> urls = getServerList();

        if (urls.isEmpty()) {
            speedTest = new SpeedTest(getContext());
        } else {
            HashMap<String, Boolean> httpsStatuses = getServerMap();

            speedTest = new SpeedTest(getContext(), urls, httpsStatuses);
        }
        speedTest.addOnProgressHandler(progressHandler);
        speedTest.addOnCompleteHandler(completeHandler);
        speedTest.start(false);
    }

    /**
     * Returns an empty object when no test exists or any put fails, never a partial one. "Is
     * Custom Server" is the negation of the library's server-list flag, and null server info is
     * written as an empty string.
     */
    public final JSONObject buildReport() {
        if (speedTest == null) {
            return new JSONObject();
        }
        JSONObject details = new JSONObject();

        try {
            details.put("ping", speedTest.getPingTime());
            details.put("down", downloadSpeed);
            details.put("up", uploadSpeed);
            details.put("server", speedTest.getSelectedServer());
            details.put("Total Download Thread", speedTest.getTotalDownloadThreadNumber());
            details.put("Total Upload Thread", speedTest.getTotalUploadThreadNumber());
            details.put("Download Start Time", speedTest.getDownloadStartTime());
            details.put("Download End Time", speedTest.getDownloadEndTime());
            details.put("Upload Start Time", speedTest.getUploadStartTime());
            details.put("Upload End Time", speedTest.getUploadEndTime());
            details.put("Is Custom Server", !speedTest.isServerSelectedFromOoklaList());
            details.put("speed_test_framework_version", speedTest.getVersionName());

            // Each segment list is copied element by element into a JSONArray, keeping its
            // original order.
            JSONArray downSegmentArray = new JSONArray();
            JSONArray upSegmentArray = new JSONArray();
            JSONArray downRawSegmentArray = new JSONArray();
            JSONArray upRawSegmentArray = new JSONArray();
            for (Double downSegment : speedTest.getDownloadGraphableSegments()) {
                downSegmentArray.put(downSegment);
            }
            for (Double upSegment : speedTest.getUploadGraphableSegments()) {
                upSegmentArray.put(upSegment);
            }
            for (Double downSegment : speedTest.getDownloadRawSegments()) {
                downRawSegmentArray.put(downSegment);
            }
            for (Double upSegment : speedTest.getUploadRawSegments()) {
                upRawSegmentArray.put(upSegment);
            }

            details.put("downloadSegments", downSegmentArray);
            details.put("uploadSegments", upSegmentArray);
            details.put("downloadRawSegments", downRawSegmentArray);
            details.put("uploadRawSegments", upRawSegmentArray);
            details.put("serverList", speedTest.getServersInfo() == null ? "" : speedTest.getServersInfo());
        } catch (JSONException ex) {
            return new JSONObject();
        }
        return details;
    }

    /**
     * Keeps configured entries in order and skips null or empty labels; repeated labels stay
     * repeated in the list.
     */
    public final List<String> getServerList() {
        List<String> urls = new ArrayList<>();
        for (SpeedTestResult test : settings.getSpeedTestResults()) {
            if (test.label != null && !test.label.isEmpty()) {
                urls.add(test.label);
            }
        }
        return urls;
    }

    /**
     * Maps each non-empty label to its complete flag; for a repeated label the last entry's flag
     * wins, since put replaces the earlier value.
     */
    public final HashMap<String, Boolean> getServerMap() {
        HashMap<String, Boolean> result = new HashMap<>();
        for (SpeedTestResult test : settings.getSpeedTestResults()) {
            if (test.label != null && !test.label.isEmpty()) {
                result.put(test.label, test.complete);
            }
        }
        return result;
    }

    public Pair<Double, Double> getResult() {
        return result;
    }

    /**
     * The result pair is recorded even when cancelled, but the report and onFinished run only when
     * not cancelled, and onFinished gets the inverse of hasFailed(). Nothing happens at all if
     * speedTest is already null.
     */
    public final void finish() {
        if (speedTest == null) {
            return;
        }
        speedTest.cancel();
        speedTest.removeOnProgressHandler(progressHandler);
        speedTest.removeOnCompleteHandler(completeHandler);
        this.result = new Pair<>(downloadSpeed, uploadSpeed);
        if (isCancelled()) {
            return;
        }
        getLogger().reportSpeedTestResult(buildReport());
        onFinished(false == hasFailed());
    }

    /**
     * The static setters return the value they assign.
     */
    public static double setDownloadSpeed(SpeedTestTask speedTestTask, double downloadSpeed) {
        speedTestTask.downloadSpeed = downloadSpeed;
        return downloadSpeed;
    }

    public static SpeedTest getSpeedTest(SpeedTestTask speedTestTask) {
        return speedTestTask.speedTest;
    }

    /**
     * Reports completion directly, skipping the cancel, detach and report steps of finish.
     */
    public static void scheduleTask(SpeedTestTask speedTestTask, boolean success) {
        speedTestTask.onFinished(success);
    }

    public static SpeedTest setSpeedTest(SpeedTestTask speedTestTask, SpeedTest speedTest) {
        speedTestTask.speedTest = speedTest;
        return speedTest;
    }

    public static double setUploadSpeed(SpeedTestTask speedTestTask, double uploadSpeed) {
        speedTestTask.uploadSpeed = uploadSpeed;
        return uploadSpeed;
    }

    public static void finishTest(SpeedTestTask speedTestTask) {
        speedTestTask.finish();
    }

    public static double getDownloadSpeed(SpeedTestTask speedTestTask) {
        return speedTestTask.downloadSpeed;
    }

    public static double getUploadSpeed(SpeedTestTask speedTestTask) {
        return speedTestTask.uploadSpeed;
    }

    public static ApiClient getTaskConfig(SpeedTestTask speedTestTask) {
        return speedTestTask.getLogger();
    }

    public static OnCompleteHandler getCompleteHandler(SpeedTestTask speedTestTask) {
        return speedTestTask.completeHandler;
    }

    public static OnProgressHandler getProgressHandler(SpeedTestTask speedTestTask) {
        return speedTestTask.progressHandler;
    }

    /**
     * Both context getters return the same getContext() value, just as getTaskConfig and getConfig
     * both return getLogger().
     */
    public static Context getAppContext(SpeedTestTask speedTestTask) {
        return speedTestTask.getContext();
    }

    public static Context getMainContext(SpeedTestTask speedTestTask) {
        return speedTestTask.getContext();
    }

    public static ApiClient getConfig(SpeedTestTask speedTestTask) {
        return speedTestTask.getLogger();
    }
}
