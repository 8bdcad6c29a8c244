package com.gallevo.sdk.internal;

import com.getkeepsafe.relinker.ReLinker;

/**
 * Sends ReLinker's library-loading messages to the SDK debug log.
 */
final class JniLoaderLogger implements ReLinker.Logger {
    @Override
    public final void log(String str) {
        GallevoLogger.debugTagged("JniLoader$1", "log", str, new Object[0]);
    }
}
