/*
 * Starts background upload and cleanup work. Each schedule method hands a Callback to
 * TaskScheduler.launch; the callback expects accept to receive a Job. The callback builds its task
 * and runs it with that Job. Only on SUCCESS does it store the finish time in
 * GallevoSharedPreferences. Upload is also queued with PreferentialJobScheduler, while cleanup is
 * launched only when a scheduler is supplied.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;

import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.services.PreferentialJobScheduler;
import com.gallevo.sdk.services.GallevoWorker;

import kotlinx.coroutines.Job;

public final class JobScheduleUtils {

  public static void scheduleUpload(final Context context,
                                    @NonNull final TaskScheduler taskScheduler) {
    taskScheduler.launch(new UploadRunnable(context));
    // Queued in addition to the launched run, with no input data.
    PreferentialJobScheduler.getInstance(context).scheduleJob(PreferentialJobScheduler.JobType.UPLOAD, Data.EMPTY,
            true);
  }

  public static void scheduleCleanup(final Context context,
                                     @Nullable final TaskScheduler taskScheduler,
                                     @NonNull final DataStore dataStore) {
    // A null scheduler skips cleanup entirely, and no other job is queued in its place.
    if (taskScheduler != null) {
      taskScheduler.launch(new CleanupRunnable(context, dataStore));
    }
  }

  private static final class UploadRunnable implements Callback {
    private Context context;

    UploadRunnable(final Context context) {
      this.context = context;
    }

    @Override
    public final void accept(final Object jobObject) {
      // The argument must be a kotlinx Job; anything else throws ClassCastException before the
      // task starts.
      Job job = (Job) jobObject;
      GallevoLogger.debug("JobScheduleUtils$UploadRunnable",
          "run", "Running single upload task");
      final UploaderTask uploaderTask
          = new UploaderTask(context);
      final GallevoWorker.WorkerResult result = uploaderTask.runUploader(job);
      // Only SUCCESS updates the timestamp; any other result leaves the previous upload time in
      // place.
      if (result == GallevoWorker.WorkerResult.SUCCESS) {
        GallevoSharedPreferences.getInstance(context)
            .setLastUploadJobTimestamp(Clock.currentTimeMillis());
      }
    }
  }

  private static final class CleanupRunnable implements Callback {
    private final Context context;
    private final DataStore dataStore;

    CleanupRunnable(final Context context, final DataStore dataStore) {
      this.context = context;
      this.dataStore = dataStore;
    }

    @Override
    public final void accept(final Object jobObject) {
      // Same cast requirement as the upload callback: the argument must be a Job.
      Job job = (Job) jobObject;
      GallevoLogger.debug("JobScheduleUtils$CleanupRunnable",
          "run", "Running single cleanup task");
      final CleanUpTask cleanUpTask
          = new CleanUpTask(context, dataStore);
      final GallevoWorker.WorkerResult result = cleanUpTask.runCleanUp(job);
      // As with upload, a cleanup that does not succeed keeps the old last-cleanup timestamp.
      if (result == GallevoWorker.WorkerResult.SUCCESS) {
        GallevoSharedPreferences.getInstance(context).setLastCleanupJobTimestamp(Clock
            .currentTimeMillis());
      }
    }
  }
}
