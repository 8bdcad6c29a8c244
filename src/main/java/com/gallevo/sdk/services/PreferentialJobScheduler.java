/*
 * Schedules each JobType with WorkManager as a pair of periodic works that both run GallevoWorker.
 * The preferred one runs at the job's periodicity under its preferred constraints; the required
 * one runs at twice that period under its required constraints. They are named "gallevo_<NAME>"
 * and "gallevo_required_<NAME>". scheduleJob derives the initial delays from the last-run
 * timestamps in GallevoSharedPreferences. rescheduleJob stamps a finished run and re-enqueues both
 * works. cancelAllJobs cancels them and marks the types so rescheduleJob stops re-enqueueing them
 * until scheduleJob is called again. A separate one-time lame duck work has its own tag, and every
 * WorkManager call is skipped while WorkManager is not initialized.
 */
package com.gallevo.sdk.services;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.internal.Clock;
import com.gallevo.sdk.internal.ZdHandlers;
import com.gallevo.sdk.internal.GallevoLogger;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

public final class PreferentialJobScheduler {
    /**
     * For UPLOAD, CLEANUP, LAME_DUCK_WATERMARK and KILL_SWITCH_POLLER the preferred constraints
     * are stricter than the required ones (UNMETERED against CONNECTED, battery not low against
     * none). RESET_CONNECTIONS has none for either. REFRESH_BUSINESS_HOURS has no preferred
     * constraint and a CONNECTED required one.
     */
    public enum JobType {
        UPLOAD(new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED).build(),
                new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED).build()),
        CLEANUP(new Constraints.Builder()
                .setRequiresBatteryNotLow(true).build(),
                new Constraints.Builder().build()),
        LAME_DUCK_WATERMARK(new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED).build(),
                new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED).build()),
        KILL_SWITCH_POLLER(new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED).build(),
                new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED).build()),
        RESET_CONNECTIONS(new Constraints.Builder().build(),
                new Constraints.Builder().build()),
        REFRESH_BUSINESS_HOURS(new Constraints.Builder().build(),
                new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED).build());

        final Constraints preferredConstraint;
        final Constraints requiredConstraint;
        JobType(Constraints preferredConstraint, Constraints requiredConstraint) {
            this.preferredConstraint = preferredConstraint;
            this.requiredConstraint = requiredConstraint;
        }

        /**
         * Maps a work tag back to its job type; the required prefix is checked first because it
         * also starts with "gallevo_". The offsets 17 and 8 are the lengths of the two prefixes.
         * Unknown names return null, and a null tag throws NullPointerException.
         */
        public static JobType from(String tag) {
            try {
                if (tag.startsWith("gallevo_required_")) {
                    return valueOf(tag.substring(17));
                } else if (tag.startsWith("gallevo_")) {
                    return valueOf(tag.substring(8));
                } else {
                    return null;
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        public String getPreferredJobTag() {
            return "gallevo_" + this.name();
        }

        public String getRequiredJobTag() {
            return "gallevo_required_" + this.name();
        }

        public Constraints getRequiredConstraint() {
            // Builds a new Constraints from the stored one, so callers get a separate object
            // rather than the enum's own field.
            return new Constraints(requiredConstraint);
        }

        /**
         * Period in seconds: 3600 for upload, cleanup and lame duck, 86400 for the kill switch
         * poller, 900 for reset connections and 21600 for business hours. 900 s equals
         * WorkManager's 15 minute minimum for periodic work. A -1 from the default branch would be
         * rejected by schedulePeriodicWork.
         */
        public int getPeriodicity(Context context) {
            switch (this) {
                case UPLOAD:
                case CLEANUP:
                case LAME_DUCK_WATERMARK:
                    return 60 * 60;
                case KILL_SWITCH_POLLER:
                    return 24 * 60 * 60;
                case RESET_CONNECTIONS:
                    return 15 * 60;
                case REFRESH_BUSINESS_HOURS:
                    return 6 * 60 * 60;
                default:
                    return -1;
            }
        }

        public int getRequiredJobPeriodicity(Context context) {
            // Twice the preferred period, e.g. 7200 s for UPLOAD. It serves as the required work's
            // period, and doubled again as LongPendingJobRunner's overdue threshold.
            return getPeriodicity(context) * 2;
        }
    }

    private Context context;
    private WorkManager workManager;
    private final GallevoSharedPreferences database;

    private static PreferentialJobScheduler instance;

    /**
     * Types whose works were cancelled by cancelAllJobs. rescheduleJob skips re-enqueueing these,
     * and scheduleJob removes a type when it schedules it again.
     */
    private EnumSet<JobType> scheduledJobs;

    /**
     * The first call fixes the application context and preferences; later calls ignore their
     * argument.
     */
    public static synchronized PreferentialJobScheduler getInstance(Context context) {
        if (instance == null) {
            final Context appContext = context.getApplicationContext();
            final GallevoSharedPreferences database =
                    GallevoSharedPreferences.getInstance(appContext);
            instance = new PreferentialJobScheduler(appContext, database);
        }
        return instance;
    }

    private PreferentialJobScheduler(Context context, GallevoSharedPreferences database) {
        this.scheduledJobs = EnumSet.noneOf(JobType.class);
        this.context = context;
        this.database = database;
    }

    /**
     * Catches the IllegalStateException thrown in case the workmanager was not initialized.
     * @return A workManager instance if it was already initialized, else null.
     */
    private WorkManager getWorkManager() {
        // The WorkManager is cached after the first successful lookup; a failed lookup leaves the
        // field null, so the next call tries again.
        if (this.workManager == null) {
            try {
                this.workManager = WorkManager.getInstance(context);
            } catch (IllegalStateException e) {
                GallevoLogger.error("PreferentialJobScheduler", "getWorkManager",
                        "Work manager instance not yet initialized.");
            }
        }
        return this.workManager;
    }

    /**
     * Cancels the one-time work enqueued by scheduleOneTimeLameDuckWork, which uses the same tag.
     */
    public void cancelLameDuckWork() {
        if (getWorkManager() != null) {
            getWorkManager().cancelAllWorkByTag("gallevo_lame_duck");
        }
    }

    /**
     * Cancels both the required and preferred works of every type and adds each type to
     * scheduledJobs; without a WorkManager nothing is cancelled or marked.
     */
    public void cancelAllJobs() {
        for (JobType type : JobType.values()) {
            WorkManager workManager = getWorkManager();
            if (workManager != null){
                workManager.cancelAllWorkByTag(type.getRequiredJobTag());
                workManager.cancelAllWorkByTag(type.getPreferredJobTag());
                this.scheduledJobs.add(type);
            }
        }
    }

    /**
     * Takes the tag of a finished work, stamps the current time as that type's last run, then
     * posts the re-enqueue of both periodic works. A tag that maps to no JobType gives null and is
     * ignored: "gallevo_lame_duck" passes the "gallevo_" prefix, but valueOf("lame_duck") throws
     * and from returns null.
     */
    void rescheduleJob(String gallevoWorkTag, Data inputData) {
        JobType jobType = JobType.from(gallevoWorkTag);
        if (jobType != null) {
            switch (jobType) {
                case UPLOAD:
                    database.setLastUploadJobTimestamp(Clock.currentTimeMillis());
                    break;
                case CLEANUP:
                    database.setLastCleanupJobTimestamp(Clock.currentTimeMillis());
                    break;
                case LAME_DUCK_WATERMARK:
                    database.setLastLameDuckWatermarkTimestamp(Clock.currentTimeMillis());
                    break;
                case KILL_SWITCH_POLLER:
                    database.setLastKillSwitchPollerTimestamp(Clock.currentTimeMillis());
                    break;
                case RESET_CONNECTIONS:
                    database.setLastResetConnectionsTimestamp(Clock.currentTimeMillis());
                    break;
                case REFRESH_BUSINESS_HOURS:
                    database.setLastBusinessHoursPollTimestamp(Clock.currentTimeMillis());
                    break;
            }

            // The re-enqueue runs later from the posted Runnable, so its scheduledJobs check sees
            // the set as it stands when the Runnable runs.
            ZdHandlers.postWithContext(this.context, new Runnable() {
                @Override
                public void run() {
                    if (scheduledJobs.contains(jobType) == true) {
                        // Jobs cancelled via cancelAllJobs are not rescheduled here.
                        return;
                    }

                    // A missing flag counts as recurring. Both works are replaced with an initial
                    // delay of one full period, e.g. 3600 s preferred and 7200 s required for
                    // UPLOAD, so both start counting from now.
                    if (inputData.getBoolean("is_recurring_key", true)) {
                        schedulePeriodicWork(jobType.getPreferredJobTag(),
                                jobType.preferredConstraint,
                                inputData,
                                jobType.getPeriodicity(context),
                                jobType.getPeriodicity(context));
                        schedulePeriodicWork(jobType.getRequiredJobTag(),
                                jobType.requiredConstraint,
                                inputData,
                                jobType.getRequiredJobPeriodicity(context),
                                jobType.getRequiredJobPeriodicity(context));
                    }
                }
            });
        }
    }

    /**
     * Enqueues a unique periodic work under the given name and also adds the name as a tag, so
     * cancelAllWorkByTag finds it. Nothing happens without a WorkManager or with a period of zero
     * or less.
     */
    private void schedulePeriodicWork(String uniqueWorkName,
                                      Constraints constraints,
                                      Data inputData,
                                      int initialDelaySec,
                                      long periodSec) {
        WorkManager workManager = getWorkManager();
        if (workManager != null) {
            if (periodSec <= 0) {
                GallevoLogger.debugTagged("PreferentialJobScheduler",
                        "schedulePeriodicWork",
                        "Invalid period of %d given for work with tag: %s",
                        periodSec,
                        uniqueWorkName);
                return;
            }
            GallevoLogger.debugTagged("PreferentialJobScheduler", "schedulePeriodicWork",
                    "Scheduling periodic work with tag: ".concat(uniqueWorkName));

            // The stored input records the scheduling time and marks the work as recurring; a zero
            // initial delay also marks it as immediate.
            Data gallevoWorkerInputData = buildInputData(inputData, initialDelaySec, true);
            final PeriodicWorkRequest workRequest =
                    new PeriodicWorkRequest.Builder(GallevoWorker.class, periodSec, TimeUnit.SECONDS)
                            .addTag(uniqueWorkName)
                            .setConstraints(constraints)
                            .setInputData(gallevoWorkerInputData)
                            .setInitialDelay(initialDelaySec, TimeUnit.SECONDS)
                            .build();

            // REPLACE cancels any existing work of the same name, so repeated scheduleJob or
            // rescheduleJob calls leave one work per name.
            workManager.enqueueUniquePeriodicWork(uniqueWorkName,
                    ExistingPeriodicWorkPolicy.REPLACE, workRequest);
        }
    }

    public void scheduleOneTimeLameDuckWork(Constraints constraint,
                                            Data inputData) {
        WorkManager workManager = getWorkManager();
        if (workManager != null) {
            GallevoLogger.debugTagged("PreferentialJobScheduler",
                                       "scheduleOneTimeWorkJob",
                                       "Scheduling one time work with tag: "
                                        .concat("gallevo_lame_duck"));

            // One hour, 3600 s, before the lame duck work may run; the REPLACE below restarts that
            // hour on every call.
            int oneTimeJobDelay = (int) TimeUnit.HOURS.toSeconds(1);
            Data gallevoWorkerInputData = buildInputData(inputData, oneTimeJobDelay, false);

            final OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(GallevoWorker.class)
                    .addTag("gallevo_lame_duck")
                    .setConstraints(constraint)
                    .setInitialDelay(oneTimeJobDelay, TimeUnit.SECONDS)
                    .setInputData(gallevoWorkerInputData)
                    .build();

            workManager.beginUniqueWork("gallevo_lame_duck",
                ExistingWorkPolicy.REPLACE, workRequest).enqueue();
        }
    }

    /**
     * When immediate is set, the initial delay is not derived from the last run timestamp.
     */
    public void scheduleJob(JobType jobType, Data inputData, boolean immediate) {
        // The preferred delay is what remains of the current period since the job's last recorded
        // run, or one full period when nothing remains or immediate is set. The required work then
        // starts that delay plus one period later, or at once when the preferred delay was a full
        // period. Example for UPLOAD (3600 s): a last run 1000 s ago gives interval 2600, a
        // preferred delay of 2600 s and a required delay of 6200 s. A last run 5000 s ago gives
        // interval -1400, so the preferred delay is 3600 s and the required delay 0.
        int initialDelayInSec = 0;
        int requiredDelayInSec = 0;
        if (!immediate) {
            long lastRecord = 0;
            switch (jobType) {
                case UPLOAD:
                    lastRecord = database.getLastUploadJobTimestamp();
                    break;
                case CLEANUP:
                    lastRecord = database.getLastCleanupJobTimestamp();
                    break;
                case LAME_DUCK_WATERMARK:
                    lastRecord = database.getLastLameDuckWatermarkTimestamp();
                    break;
                case KILL_SWITCH_POLLER:
                    // The kill switch poller counts its period from the last successful
                    // authentication.
                    lastRecord = database.getLastAuthenticationSuccessTimestamp();
                    break;
                case RESET_CONNECTIONS:
                    lastRecord = database.getLastResetConnectionsTimestamp();
                    break;
                case REFRESH_BUSINESS_HOURS:
                    lastRecord = database.getLastBusinessHoursPollTimestamp();
                    break;
                default:
                    lastRecord = -1;
                    break;
            }

            long elapsed = Clock.currentTimeMillis() - lastRecord;
            elapsed /= 1000;

            int periodicity = jobType.getPeriodicity(context);
            int interval = periodicity - (int) elapsed;
            // A last-run timestamp in the future makes elapsed negative and interval larger than
            // the period, and Math.min caps it at one period.
            if (interval > 0) {
                initialDelayInSec = Math.min(periodicity, interval);
            }
        }

        if (initialDelayInSec == 0) {
            initialDelayInSec = jobType.getPeriodicity(context);
        } else {
            requiredDelayInSec =
                    initialDelayInSec + jobType.getPeriodicity(context);
        }

        schedulePeriodicWork(jobType.getRequiredJobTag(),
                jobType.requiredConstraint,
                inputData,
                requiredDelayInSec,
                jobType.getRequiredJobPeriodicity(context));

        schedulePeriodicWork(jobType.getPreferredJobTag(),
                jobType.preferredConstraint,
                inputData,
                initialDelayInSec,
                jobType.getPeriodicity(context));

        // Clears any mark left by cancelAllJobs, so rescheduleJob re-enqueues this type again.
        this.scheduledJobs.remove(jobType);
    }

    private Data buildInputData(Data inputData,
                                int delayInSec,
                                boolean isRecurringWork) {
        // Caller data is copied first, so the three keys written after it override caller values
        // under the same keys. is_immediate_work_key is true only for a zero delay, such as the
        // required work after an overdue or immediate scheduleJob.
        Data.Builder builder = new Data.Builder();

        // Copy the caller data from the parent object if any
        if (inputData != null) {
            builder.putAll(inputData);
        }

        builder.putLong("scheduledTimestamp", Clock.currentTimeMillis());
        builder.putBoolean("is_recurring_key", isRecurringWork);
        builder.putBoolean("is_immediate_work_key", (delayInSec == 0));
        return builder.build();
    }
}
