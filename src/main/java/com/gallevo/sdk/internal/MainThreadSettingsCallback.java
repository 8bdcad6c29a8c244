/*
 * Wraps a GallevoSettingsCallback so that its result is delivered through a Handler from
 * SdkUtils.createMainHandler rather than on the calling thread.
 */
package com.gallevo.sdk.internal;

import android.os.Handler;

import com.gallevo.sdk.GallevoSettings;
import com.gallevo.sdk.GallevoSettingsCallback;

/**
 * Wrapper for GallevoSettingsCallback
 * that posts the result to the wrapped
 * callback through a handler
 */
final class MainThreadSettingsCallback implements GallevoSettingsCallback {

    MainThreadSettingsCallback(GallevoSettingsCallback callback) {
        this.callback = callback;
        handler = SdkUtils.createMainHandler();
    }

    @Override
    public final void onComplete(final GallevoSettings settings) {
        // With no wrapped callback, the result is dropped and nothing is posted.
        if (callback == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the handler's thread, after onComplete has already returned.
                callback.onComplete(settings);
            }
        });
    }

    private GallevoSettingsCallback callback;
    private Handler handler;

}
