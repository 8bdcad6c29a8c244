package com.fenvoza;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks that the internet answers: one GET per configured URL, timed, and reports all outcomes
 * together.
 */
public class ConnectivityChecker extends LoggedTask {
    public final List<String> urls;

    public ConnectivityChecker(Context context, ApiClient logger, List<String> urls) {
        super(context, logger, "ConnectivityCheckTask");
        this.urls = urls;
    }

    @Override
    public void doWork() {
        // The GETs block, so they run on a worker thread and doWork returns at once.
        new WorkerThread() {
            @Override
            public void run() {
                List<CheckResult> results = new ArrayList<>();
                for (String url : urls) {
                    // A cancelled task stops here without reporting the partial results and
                    // without calling finish.
                    if (isCancelled()) return;
                    results.add(check(url));
                }
                getLogger().reportConnectivityCheckResult(results);
                finish(true);
            }
        }.start();
    }

    /**
     * Never throws for I/O failures: those give status -1 with the exception text. The latency is
     * in whole milliseconds on every path.
     */
    public static CheckResult check(String url) {
        long start = System.nanoTime();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Redirects are not followed, so a 3xx answers as itself and counts as success.
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            // The body is drained so the time covers the whole answer. 4xx and 5xx are read from
            // the error stream, which may be null.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) while (in.read() >= 0) ;
            }
            // Integer division truncates, e.g. 1_234_567_890 ns gives 1234 ms.
            return new CheckResult(url, status, (System.nanoTime() - start) / 1_000_000, null);
        } catch (IOException e) {
            return new CheckResult(url, -1, (System.nanoTime() - start) / 1_000_000, e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** One URL's outcome: its status (-1 when nothing answered) and the time it took. */
    public static class CheckResult {
        public final String url;
        public final int statusCode;
        public final long latencyMs;
        public final String error;

        public CheckResult(String url, int statusCode, long latencyMs, String error) {
            this.url = url;
            this.statusCode = statusCode;
            this.latencyMs = latencyMs;
            this.error = error;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("statusCode", statusCode);
                // Success means 200 to 399. Both -1 and 4xx/5xx count as failures.
                json.put("success", statusCode >= 200 && statusCode < 400);
                json.put("latencyMs", latencyMs);
                if (error != null) json.put("error", error);
            } catch (JSONException e) {
                ErrorReporter.getInstance().report(e);
            }
            return json;
        }
    }
}
