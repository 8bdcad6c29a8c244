/*
 * Runnable that keeps a Context and, when run, calls SdkDispatcher.dispatchStartup before
 * PartialTripFixer.resumePartialTripOnStart, both on whatever thread runs it.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

final class SdkStartupTask implements Runnable {
    final Context context;

    SdkStartupTask(Context context) {
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SdkDispatcher.dispatchStartup(this.context);
        PartialTripFixer.resumePartialTripOnStart(this.context);
    }
}
