package com.gallevo.sdk.internal;

import android.content.Context;
import android.os.Looper;

import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.utilities.GallevoContentProvider;

import java.util.List;

/**
 * A buffer class that logs compilation of sdk events.
 */
public final class SdkLogger {
    /**
     * Counter floor; DEBUG ids run 1..Integer.MAX_VALUE and then restart at 1.
     */
    public static final int BASE_LOG_ID = 0;
    /**
     * Created when the class loads, so a log context must already exist by then.
     */
    private static final GallevoSharedPreferences database =
            GallevoSharedPreferences.getInstance(getLogContext());
    // the last assigned log ID. Base = 0
    private static int logSequence = database.getLogGeneratedIdCounter();

    /**
     * Submits a log event to log sdk events.
     * If the logger buffer size reaches the category buffer size,
     * and the current thread is not the main thread - events are flushed.
     *
     * @param category     {@link LogBufferLevel} containing the log buffer and its size.
     * @param className    the name of the java class that's generating this event.
     * @param methodName   the name of the method that's generating this event.
     * @param message      the log message.
     */
    public static void log(LogBufferLevel category,
                           String className,
                           String methodName,
                           String message) {

        // Non-DEBUG entries always carry id 0; only DEBUG entries take a sequence number.
        int logId = 0;
        if (category == LogBufferLevel.DEBUG) {
            // should work as wrap-around but starting from 0 not an 1
            synchronized (SdkLogger.class) {
                // Checked before increment so the counter never overflows to a negative value.
                if (Integer.MAX_VALUE == logSequence) {
                    logSequence = BASE_LOG_ID;
                }
                logSequence++;
                logId = logSequence;
                // Persisted under the class lock so ids keep increasing across restarts.
                database.setLogGeneratedIdCounter(logSequence);
            }
        }

        SdkLogEntry entry = new SdkLogEntry(message, className, methodName, logId);
        LogFileManager fileManager = new LogFileManager();
        List<SdkLogEntry> list = category.getLogList();
        synchronized (list) {
            list.add(entry);
        }

        // If the size of the list for given log category is above the category buffer size,
        // it's flushed. Only if the thread used for logging is not the main thread.
        if (list.size() >= category.getMaxBufferSize() &&
                Looper.myLooper() != Looper.getMainLooper()) {
            fileManager.flush(getLogContext(), category);
        }
    }

    /**
     * Returns the content provider's context, or the context of the SDK instance
     * if the content provider has none.
     *
     * @return Context relevant to the application.
     */
    private static Context getLogContext() {
        Context context = GallevoContentProvider.getProviderContext();
        if (context != null) {
            return context;
        }

        // Built but never thrown, so it has no effect.
        new RuntimeException("ContentProvider context is null");
        GallevoImpl2 impl = GallevoImpl2.peekInstance();
        return impl != null ? impl.getContext() : null;
    }

    /**
     * Check if logs for a particular category needs to be flushed.
     * If so,flush them.
     * @param category    Log Category to be flushed.
     */
    public static void flushLogs(LogBufferLevel category) {
        // Flushing off the SDK thread returns silently and leaves the buffer in place.
        if (!CursorAndThreadUtils.isOnSdkThread()) {
            return;
        }

        if (category.getLogList().size() > 0) {
            LogFileManager fileManager = new LogFileManager();
            fileManager.flush(getLogContext(), category);
        }
    }

    /**
     * Check if logs for all logCategories needs to be flushed.
     * If so,flush them.
     */
    public static void flushAllLogs() {
        LogBufferLevel[] logCategories = LogBufferLevel.values();
        for (LogBufferLevel logCategory : logCategories) {
            flushLogs(logCategory);
        }
    }
}
