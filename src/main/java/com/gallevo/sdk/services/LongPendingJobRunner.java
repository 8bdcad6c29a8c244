/*
 * Runs maintenance jobs that their scheduled work has let fall far behind. runLongPendingJobs
 * takes the shared preferences, data store and task scheduler from the GallevoImpl2 instance and
 * asks shouldRunJob about every JobType. For each job judged due it launches a PendingJobTask on
 * that scheduler. Each task runs the matching job with the Job it receives, and only on a SUCCESS
 * result stores the current time as that job's last-run timestamp. shouldRunJob reads that
 * timestamp back for the upload, cleanup, lame duck and reset jobs.
 */
package com.gallevo.sdk.services;

import android.content.Context;

import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.internal.CleanUpTask;
import com.gallevo.sdk.internal.Callback;
import com.gallevo.sdk.internal.Clock;
import com.gallevo.sdk.internal.DataStore;
import com.gallevo.sdk.internal.KillSwitchPoller;
import com.gallevo.sdk.internal.LameDuckCleanUp;
import com.gallevo.sdk.internal.ResetConnectionsTask;
import com.gallevo.sdk.internal.TaskScheduler;
import com.gallevo.sdk.internal.UploaderTask;
import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.GallevoLogger;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Job;

/**
 * Class that is responsible for running the jobs that expired
 */
public final class LongPendingJobRunner {
    /**
     * Application context, taken from whatever context the constructor gets; PendingJobTask uses
     * it directly for the cleanup job.
     */
    private Context appContext;

    /**
     * Callback handed to TaskScheduler.launch. Its fields are fixed at construction, so it works
     * with the context, store, tag list and preferences that runLongPendingJobs held when it
     * created the task.
     */
    private final class PendingJobTask implements Callback {
        private Context context;
        private PreferentialJobScheduler.JobType jobType;
        private DataStore tripStore;
        private List<String> tags;
        private GallevoSharedPreferences database;

        PendingJobTask(Context context,
                       PreferentialJobScheduler.JobType jobType,
                       DataStore tripStore,
                       List<String> tags,
                       GallevoSharedPreferences preferences) {
            this.context = context;
            this.jobType = jobType;
            this.tripStore = tripStore;
            this.tags = tags;
            this.database = preferences;
        }

        @Override
        public void accept(Object arg) {
            // The argument must be a kotlinx Job, or this cast throws ClassCastException. Each
            // branch passes that job on to its task's run method.
            Job job = (Job) arg;
            switch (jobType) {
                case KILL_SWITCH_POLLER:
                    final KillSwitchPoller killSwitchPoller =
                        new KillSwitchPoller(context);
                    if (killSwitchPoller.poll(job) == GallevoWorker.WorkerResult.SUCCESS) {
                        database.setLastKillSwitchPollerTimestamp(Clock.currentTimeMillis());
                    }
                    break;
                case CLEANUP:
                    final CleanUpTask cleanUpTask =
                        new CleanUpTask(appContext, this.tripStore);
                    // Only a SUCCESS result moves the cleanup timestamp; any other result leaves
                    // it, so the next runLongPendingJobs still finds the job overdue.
                    if (cleanUpTask.runCleanUp(job) == GallevoWorker.WorkerResult.SUCCESS) {
                        database.setLastCleanupJobTimestamp(Clock.currentTimeMillis());
                    }
                    break;
                case UPLOAD:
                    if (new UploaderTask(context).runUploader(job) ==
                            GallevoWorker.WorkerResult.SUCCESS) {
                        database.setLastUploadJobTimestamp(Clock.currentTimeMillis());
                    }
                    break;
                case LAME_DUCK_WATERMARK:
                    // The tag list is copied into a String array for LameDuckCleanUp; shouldRunJob
                    // only selects this job when the list is non-empty.
                    String[] tagArr = new String[tags.size()];
                    String[] tagsArray = tags.toArray(tagArr);
                    if (LameDuckCleanUp.runCleanUp(this.context, tagsArray, job) ==
                            GallevoWorker.WorkerResult.SUCCESS) {
                        database.setLastLameDuckWatermarkTimestamp(Clock.currentTimeMillis());
                    }
                    break;
                case RESET_CONNECTIONS:
                    ResetConnectionsTask task = new ResetConnectionsTask(this.context);
                    if (task.runJob(job) == GallevoWorker.WorkerResult.SUCCESS) {
                        database.setLastResetConnectionsTimestamp(Clock.currentTimeMillis());
                    }
                    break;
                // Never launched, because shouldRunJob returns false for this type through its
                // default branch.
                case REFRESH_BUSINESS_HOURS:
                    // do nothing.
            }
        }
    }

    public LongPendingJobRunner(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void runLongPendingJobs() {
        GallevoLogger.debugTagged("LongPendingJobTask", "run",
                "Running long pending jobs");
        GallevoImpl2 gallevo = GallevoImpl2.getInstance(appContext);
        // Without a GallevoImpl2 instance nothing is checked or launched.
        if (gallevo == null) return;

        GallevoSharedPreferences database = gallevo.getDatabase();
        final TaskScheduler taskScheduler = gallevo.getDebugDataStore();
        DataStore dataStore = gallevo.getDataStore();

        // The tags are the drive ids listed for the stored driver id; they both gate the lame duck
        // job and feed it.
        List<String> tags = gallevo.listDriveIds(database.getDriverId());
        // Jobs are checked and launched in enum declaration order; when they actually run depends
        // on the scheduler.
        for(PreferentialJobScheduler.JobType jobType : PreferentialJobScheduler.JobType.values()) {
            if (shouldRunJob(jobType, tags, database, dataStore)) {
                taskScheduler.launch(new PendingJobTask(appContext, jobType, dataStore, tags, database));
            }
        }
    }

    /**
     * Picks the stored timestamp that stands for each job's last run and hands it to isJobOverdue.
     * Upload and lame duck apply their own rules and return directly. Any other type, including
     * REFRESH_BUSINESS_HOURS, is never run.
     */
    private boolean shouldRunJob(PreferentialJobScheduler.JobType jobType,
                                 List<String> tags,
                                 GallevoSharedPreferences database,
                                 DataStore dataStore) {
        long timestamp;
        switch (jobType) {
            case KILL_SWITCH_POLLER:
                // The kill switch poller is judged by the last successful authentication, not by
                // the timestamp its own task writes on success.
                timestamp = database.getLastAuthenticationSuccessTimestamp();
                break;
            case CLEANUP:
                timestamp = database.getLastCleanupJobTimestamp();
                break;
            case UPLOAD:
                // An overdue upload returns true without reading any trips; otherwise new trip
                // data can still make it due.
                if (isJobOverdue(database.getLastUploadJobTimestamp(), jobType) == true) {
                    return true;
                } else {
                    // Upload is also due when the latest trip on disk is newer than the
                    // trip watermark
                    ArrayList<Trip> lastTrips =
                            dataStore.getDataPoints(Trip.class,
                                  0, Clock.currentTimeMillis(),
                                  1, DataStore.SortOrder.DESC);

                    // The query covers times from 0 to now, newest first, and returns at most one
                    // trip; with no trip on disk the upload is not due.
                    if (lastTrips.size() < 1) {
                        return false;
                    }
                    Trip lastTrip = lastTrips.get(0);

                    // Due only when the newest trip's timestamp is strictly after the snapshot's
                    // tripWatermark; an equal or later watermark falls through to false.
                    if (dataStore.getClientSnapshot().tripWatermark < lastTrip.timestamp) {
                        return true;
                    }
                }
                return false;
            case LAME_DUCK_WATERMARK:
                // Due only while no watermark run has been recorded (timestamp below 1) and at
                // least one tag exists. Once a successful run sets the timestamp, this job is
                // never due here again.
                return (database.getLastLameDuckWatermarkTimestamp() < 1 &&
                        tags != null && tags.size() > 0);
            case RESET_CONNECTIONS:
                timestamp = database.getLastResetConnectionsTimestamp();
                break;
            default:
                return false;
        }

        return isJobOverdue(timestamp, jobType);
    }

    private boolean isJobOverdue(long timestamp, PreferentialJobScheduler.JobType jobType) {
        // Overdue means more than twice the required periodicity has passed, in milliseconds. For
        // UPLOAD the periodicity is 3600 s, the required periodicity 7200 s and the threshold
        // 14,400 s (4 hours). An upload stamped 3 hours ago is not overdue, one stamped 5 hours
        // ago is. The product is computed in int; the largest case, 86400 * 2 * 2 * 1000 =
        // 345,600,000, fits.
        return ((Clock.currentTimeMillis() - timestamp) > (jobType.getRequiredJobPeriodicity(appContext) * 2 * 1000));
    }
}
