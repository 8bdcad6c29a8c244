/*
 * Enforces retention rules on log files kept per log buffer level under a named directory and
 * under the base log directory. Each pass deletes uploaded files and names that do not parse. It
 * deletes files whose timestamp name is older than the configured retention. It then deletes the
 * oldest of the remaining files until the level's size quota and file count quota are met. The job
 * is checked for cancellation between deletions, and a cancelled job returns FAILURE.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.services.GallevoWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;

/**
 * Deletes log files older than the configured number of days, and trims the
 * remaining ones to the size and count limits of each log file type.
 */
public final class LogFileCleaner {

    private static final String TAG = "LogFileCleanUpTask";
    /**
     * Used to resolve directories, limits and the SDK config on each run.
     */
    private Context context;
    private final String directoryName;

    LogFileCleaner(Context context, String directoryName) {
        this.context = context;
        this.directoryName = directoryName;
    }

    /**
     * Attempts to delete and logs a warning if it was unable to delete
     * @param file to be deleted
     */
    private void deleteFile(File file) {
        if (!file.delete()) {
            GallevoLogger.warn(TAG, "deleteFile",
                    "Unable to delete file:" + file.getName());
        }
    }

    private void deleteInvalidFile(File file) {
        GallevoLogger.warn(TAG, "deleteInvalidFile",
                "Invalid file name: " + file.getName());
        deleteFile(file);
    }

    /**
     * Cleans the named directory first, and the base directory only if that pass was not cancelled
     * and the base directory exists; a missing base directory counts as SUCCESS.
     */
    GallevoWorker.WorkerResult runCleanUp(Job job) {

        GallevoWorker.WorkerResult result =
                cleanUpDirectory(directoryName, job);
        if (job.isCancelled()) {
            return GallevoWorker.WorkerResult.FAILURE;
        }

        File baseDir = LogFileManager.getBaseDir(context, null);
        GallevoWorker.WorkerResult baseResult = GallevoWorker.WorkerResult.SUCCESS;
        if (baseDir.exists()) {
            baseResult = cleanUpDirectory(null, job);
        }

        // The two outcomes are merged by WorkerResults.combine, so the base pass is not lost when
        // the first pass returns a result.
        return WorkerResults.combine(result, baseResult);
    }

    GallevoWorker.WorkerResult cleanUpDirectory(String inputDir, Job job) {

        SdkConfig sdkConfig = GallevoSharedPreferences.getInstance(context).getSdkConfig();
        SdkLogConfig sdkLogConfig = SdkConfigUtil.getLogConfig(sdkConfig);

        // Example: a retention of 7 days gives 604,800,000 ms, so any file named with an earlier
        // epoch-millisecond timestamp than now minus that amount is deleted.
        long maxRetentionMillis = TimeUnit.DAYS.toMillis(sdkLogConfig.maxRetentionDays);
        for (LogBufferLevel logFileType : LogBufferLevel.values()) {
            File typeDir = LogFileManager.getLogFile(context, inputDir, logFileType);
            if (typeDir.exists()) {
                // Taken once per level, so every file of that level is judged against the same
                // moment.
                long currentTimeMillis = Clock.currentTimeMillis();
                File[] typeChildren =
                        typeDir.listFiles();

                long totalSize = 0;
                List<File> fileList = new ArrayList<>();
                for (File file: typeChildren) {
                    if (job.isCancelled()) {
                        return GallevoWorker.WorkerResult.FAILURE;
                    }
                    // current.txt is neither deleted nor counted toward the quotas.
                    if (!file.getName().equals("current.txt")) {
                        if (file.getName().startsWith("uploaded_")) {
                            deleteFile(file);
                        } else if (file.getName().endsWith(".txt")) {
                            String[] parts =
                                    file.getName().split(".txt");
                            if (parts.length == 0) {
                                deleteInvalidFile(file);
                            } else {
                                try {
                                    // A name that does not parse as a long, such as "abc.txt",
                                    // throws here and the file is deleted as invalid.
                                    if (Long.parseLong(parts[0])
                                            < (currentTimeMillis - maxRetentionMillis)) {
                                        deleteFile(file);
                                    } else {
                                        fileList.add(file);
                                        totalSize += file.length();
                                    }
                                } catch (NumberFormatException e) {
                                    deleteInvalidFile(file);
                                }
                            }
                        } else {
                            deleteInvalidFile(file);
                        }
                    }
                }
                int size = fileList.size();

                // Sorted in descending pathname order, so with equal-length timestamp names the
                // newest comes first and the oldest sits at the end.
                Collections.sort(fileList, Collections.reverseOrder());

                // First delete the files above the size quota
                while (size > 0 && totalSize > logFileType.getMaxLevelSize(context)) {
                    if (job.isCancelled()) {
                        return GallevoWorker.WorkerResult.FAILURE;
                    }
                    totalSize -= fileList.get(size - 1).length();
                    deleteFile(fileList.get(size - 1));
                    fileList.remove(size - 1);
                    --size;
                }

                // Second delete the files above the count quota
                int maxFileCount = logFileType.getMaxFileCount(context);
                // Keeps the first maxFileCount files, the newest, and deletes the rest from the
                // end; a count of 0 deletes every remaining file.
                for (int i = size - 1; i >= maxFileCount; --i) {
                    if (job.isCancelled()) {
                        return GallevoWorker.WorkerResult.FAILURE;
                    }
                    deleteFile(fileList.get(i));
                    fileList.remove(i);
                }
            }
        }

        // Returned whenever no cancellation was seen, even when individual deletions failed and
        // were only logged.
        return GallevoWorker.WorkerResult.SUCCESS;
    }
}
