/*
 * Forwards ReLinker's log messages to the SDK debug log under the tag "JniLoader$1".
 */
package com.gallevo.sdk.internal;

import com.getkeepsafe.relinker.ReLinker;

final class JniLoaderLogger implements ReLinker.Logger {
    @Override
    public final void log(String message) {
        GallevoLogger.debugTagged("JniLoader$1", "log", message, new Object[0]);
    }
}
