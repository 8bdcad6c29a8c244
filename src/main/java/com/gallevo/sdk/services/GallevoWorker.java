package com.gallevo.sdk.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.internal.CleanUpTask;
import com.gallevo.sdk.internal.Clock;
import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.GallevoLogger;
import com.gallevo.sdk.internal.KillSwitchPoller;
import com.gallevo.sdk.internal.LameDuckCleanUp;
import com.gallevo.sdk.internal.RefreshBusinessHoursTask;
import com.gallevo.sdk.internal.ResetConnectionsTask;
import com.gallevo.sdk.internal.UploaderTask;

import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * Runs the SDK's scheduled jobs ({@link PreferentialJobScheduler.JobType}) when WorkManager
 * starts the work tagged with them, and records when each one last succeeded.
 */
public class GallevoWorker extends Worker {
    private static final String TAG = "GallevoWorker";

    /**
     * Outcome of one job run.
     */
    public enum WorkerResult {
        SUCCESS,
        FAILURE,
        RETRY
    }

    /** Cancelled when WorkManager stops the work, so that the job can give up early. */
    private final Job job = JobKt.Job(null);

    public GallevoWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        PreferentialJobScheduler.JobType jobType = null;
        // The first tag that names a job type wins; later tags are ignored.
        for (String tag : getTags()) {
            jobType = PreferentialJobScheduler.JobType.from(tag);
            if (jobType != null) {
                break;
            }
        }
        WorkerResult result;
        // The lame-duck cleanup is checked before the job type. It runs on the worker thread and
        // needs no SDK instance.
        if (getTags().contains("gallevo_lame_duck")) {
            String driverIds = getInputData().getString("driver_ids_bundle_key");
            // The ids come comma-separated. With no input there is nothing to clean, and the work
            // succeeds.
            result = driverIds == null ? WorkerResult.SUCCESS
                    : LameDuckCleanUp.runCleanUp(context, driverIds.split(","), job);
        } else if (jobType == null || GallevoImpl2.getInstance(context) == null) {
            // Success rather than failure or retry, so WorkManager does not run this work again.
            GallevoLogger.debugTagged(TAG, "doWork", "Nothing to run for tags %s", getTags());
            return Result.success();
        } else {
            // on the SDK's task scheduler, as it runs its other jobs: its blocking calls run there only
            PreferentialJobScheduler.JobType type = jobType;
            // Stays RETRY if the launched task completes without setting it, for example when it
            // is cancelled or throws.
            WorkerResult[] outcome = {WorkerResult.RETRY};
            // doWork blocks until the launched task completes. Any completion, including
            // cancellation, counts the latch down.
            CountDownLatch done = new CountDownLatch(1);
            GallevoImpl2.getInstance(context).getDebugDataStore().launch(task -> outcome[0] = run(context, type))
                    .invokeOnCompletion(cause -> {
                        done.countDown();
                        return Unit.INSTANCE;
                    });
            try {
                done.await();
            } catch (InterruptedException e) {
                // Interrupted while waiting: the work is retried.
                return Result.retry();
            }
            result = outcome[0];
        }
        switch (result) {
            case SUCCESS:
                return Result.success();
            case RETRY:
                return Result.retry();
            // FAILURE becomes failure, so WorkManager does not retry this run.
            default:
                return Result.failure();
        }
    }

    private WorkerResult run(Context context, PreferentialJobScheduler.JobType jobType) {
        GallevoSharedPreferences preferences = GallevoSharedPreferences.getInstance(context);
        GallevoImpl2 sdk = GallevoImpl2.getInstance(context);
        WorkerResult result;
        switch (jobType) {
            case UPLOAD:
                result = new UploaderTask(context).runUploader(job);
                // Timestamps are written only on success, so RETRY and FAILURE keep the last
                // success time.
                if (result == WorkerResult.SUCCESS) {
                    preferences.setLastUploadJobTimestamp(Clock.currentTimeMillis());
                }
                return result;
            case CLEANUP:
                result = new CleanUpTask(context, sdk.getDataStore()).runCleanUp(job);
                if (result == WorkerResult.SUCCESS) {
                    preferences.setLastCleanupJobTimestamp(Clock.currentTimeMillis());
                }
                return result;
            case KILL_SWITCH_POLLER:
                result = new KillSwitchPoller(context).poll(job);
                if (result == WorkerResult.SUCCESS) {
                    preferences.setLastKillSwitchPollerTimestamp(Clock.currentTimeMillis());
                }
                return result;
            case RESET_CONNECTIONS:
                result = new ResetConnectionsTask(context).runJob(job);
                if (result == WorkerResult.SUCCESS) {
                    preferences.setLastResetConnectionsTimestamp(Clock.currentTimeMillis());
                }
                return result;
            case REFRESH_BUSINESS_HOURS:
                // The business-hours refresh records no timestamp.
                return new RefreshBusinessHoursTask(context).run(job);
            default:
                return WorkerResult.SUCCESS;
        }
    }

    @Override
    public void onStopped() {
        // The tasks were handed this job, so they can see the cancellation and return early.
        job.cancel(null);
        super.onStopped();
    }
}
