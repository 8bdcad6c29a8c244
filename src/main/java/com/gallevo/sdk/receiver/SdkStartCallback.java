package com.gallevo.sdk.receiver;

import android.content.Context;

import com.gallevo.sdk.internal.ZdHandlers;

/**
 * Completes the SDK's start once its configuration has been refreshed: runs the setup-complete
 * steps on the SDK handler.
 */
public final class SdkStartCallback implements Runnable {
    public final Context appContext;
    final Context context;

    public SdkStartCallback(Context appContext, Context context) {
        this.appContext = appContext;
        this.context = context;
    }

    @Override
    public void run() {
        // Only queues the check on the SDK thread. run() returns before any setup step has run.
        ZdHandlers.postWithContext(appContext, new ConfigCheckTask(this));
    }
}
