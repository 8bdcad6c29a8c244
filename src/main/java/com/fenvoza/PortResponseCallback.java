package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * The router's answer on one port is reported; then the next port is tried.
 */
public class PortResponseCallback extends GarnoLixCallback<HttpRequester.HttpResult> {
    public final RouterHttpTask task;
    public final StringBuilder url;

    public PortResponseCallback(RouterHttpTask task, StringBuilder url) {
        this.task = task;
        this.url = url;
    }

    @Override
    public void onResponse(HttpRequester.HttpResult result) {
        // After cancel, nothing is reported and no further port is tried.
        if (RouterHttpTask.checkCancelled(task)) return;
        // A null result is not reported, but the next port is still tried.
        if (result != null) {
            Logger.info("RouterHTTPTask", "answer from " + url, result.resultCode);
            RouterHttpTask.loggerOf(task).reportHttpResult(result);
        }
        RouterHttpTask.tryNextPort(task);
    }
}
