package com.lansalor.commonaccount.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a web view's loading progress (0-100) to a listener.
 */
public class WebChromeClientListener extends WebChromeClient {

    public interface ProgressListener {
        void onUpdateProgress(int progressValue);
    }

    private final ProgressListener progressListener;

    public WebChromeClientListener(ProgressListener progressListener) {
        // The listener is required. Nothing checks it here, so a null one throws on the first
        // progress update.
        this.progressListener = progressListener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Every update is passed on as it comes, repeats included.
        progressListener.onUpdateProgress(newProgress);
    }
}
