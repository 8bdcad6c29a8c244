package com.fenvoza;

import android.content.Context;

/**
 * Tries the router's HTTP server on port 80, then on port 8080
 */
public class RouterHttpTask extends LoggedTask {
    public final String host;
    public int attempt = 0;
    public HttpRequester httpClient;

    public RouterHttpTask(Context context, ApiClient logger, String host) {
        super(context, logger, "RouterHTTPTask");

        this.host = host;

        httpClient = new HttpRequester(context);
    }

    public static void finishTask(RouterHttpTask task, boolean success) {
        task.finish(success);
    }

    public static boolean checkCancelled(RouterHttpTask task) {
        return task.isCancelled();
    }

    public static void tryNextPort(RouterHttpTask task) {
        task.connectToNextPort();
    }

    public static void completeTask(RouterHttpTask task, boolean success) {
        task.finish(success);
    }

    public static ApiClient loggerOf(RouterHttpTask task) {
        return task.getLogger();
    }

    @Override
    public void doWork() {
        connectToNextPort();
    }

    /**
     * Each call moves one port ahead: attempt 1 uses 80 and attempt 2 uses 8080; past that the
     * task finishes with success.
     */
    public final synchronized void connectToNextPort() {
        // A cancelled task stops here without calling finish.
        if (isCancelled()) return;

        attempt += 1;

        int port = 0;

        switch (attempt) {
            case 1:
                port = 80;
                break;

            case 2:
                port = 8080;
                break;
        }

        if (port == 0) {
            finish(true);
            return;
        }

        StringBuilder urlStringBuilder = new StringBuilder("http://");
        urlStringBuilder.append(host);
        urlStringBuilder.append(":");
        urlStringBuilder.append(port);

        // The builder is handed to the callback along with the task, which can then move on to the
        // next port or finish.
        httpClient.get(urlStringBuilder.toString(),
                new PortResponseCallback(this, urlStringBuilder));
    }
}
