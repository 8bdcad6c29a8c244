/*
 * Runs the SDK's periodic cleanup as one worker job. The local database cleanup runs first, then
 * the log file cleaner, and their results are merged into one worker result. Both cleaners are
 * built once in the constructor, and the log cleaner gets the driver id that shared preferences
 * hold at that moment.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.services.GallevoWorker;

import kotlinx.coroutines.Job;

public final class CleanUpTask {

    private LocalDatabaseCleanupTask tripDataCleaner;
    private LogFileCleaner databaseCleaner;

    public CleanUpTask(Context context, DataStore dataStore) {
        tripDataCleaner = new LocalDatabaseCleanupTask(context, dataStore);
        databaseCleaner = new LogFileCleaner(context, GallevoSharedPreferences.getInstance(context).getDriverId());
    }

    public final GallevoWorker.WorkerResult runCleanUp(Job job) {
        GallevoLogger.debugTagged("CleanUpTask", "runJob", "cleanUpTask running", new Object[0]);
        GallevoWorker.WorkerResult tripDataResult = this.tripDataCleaner.cleanUp(job);
        // A cancellation seen after the first cleaner stops the run here, so the log cleaner never
        // runs and the whole run reports failure.
        if (job.isCancelled()) {
            return GallevoWorker.WorkerResult.FAILURE;
        }
        return WorkerResults.combine(tripDataResult, this.databaseCleaner.runCleanUp(job));
    }
}
