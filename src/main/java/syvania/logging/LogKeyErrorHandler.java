package syvania.logging;

import android.content.Context;

import syvania.SdkSession;

/**
 * Handles a log encryption key that can no longer be read: the log files written with it can't be
 * read either, so they are deleted together with the key, and a new key is made on next use.
 */
public final class LogKeyErrorHandler {
    private LogKeyErrorHandler() {
    }

    public static void onKeyError(Context context, boolean keepLoggingOn) {
        // The files are cleared before the key is dropped. keepLoggingOn is passed to LogReporter
        // unchanged.
        LogReporter.clearLogFiles(context, keepLoggingOn);
        SdkSession.getInstance().getLocalStorage().setLogKey(context, null);
    }
}
