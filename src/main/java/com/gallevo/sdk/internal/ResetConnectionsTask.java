/*
 * Runs as a periodic worker job that refreshes the SDK's platform connections. runJob checks for
 * cancellation, then, on a blocking dispatcher, fetches the SDK singleton and calls
 * resetConnections. It then flushes the data store and collects SDK health if that is due.
 * resetConnections acts only in AUTO_ON mode. For each configured detection source it reconnects
 * the scheduler or restarts stale activity-transition updates. It then stops beacon scanning and
 * resets geofences that are an hour old. The state reset at its end runs in every mode.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.services.GallevoWorker;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;

public final class ResetConnectionsTask {
    /**
     * 15 minutes, i.e. 900000 ms.
     */
    static final long ACTIVITY_STALE_MS = TimeUnit.MINUTES.toMillis(15);
    /**
     * 1 hour, i.e. 3600000 ms.
     */
    static final long GEOFENCE_RESET_MS = TimeUnit.HOURS.toMillis(1);
    private Context context;

    public ResetConnectionsTask(Context context) {
        this.context = context;
    }

    static void resetConnections(ResetConnectionsTask resetConnectionsTask, GallevoImpl2 analyticsHub) {
        GallevoSharedPreferences preferences = analyticsHub.getDatabase();
        if (preferences.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON) {
            Iterator it = SdkConfigUtil.getSources(preferences.getSdkConfig()).iterator();
            while (it.hasNext()) {
                switch ((DetectionSetting) it.next()) {
                    case FallbackNoPowerLocation:
                        analyticsHub.getScheduler().reconnect(resetConnectionsTask.context);
                        break;
                    case Default:
                        long currentTimeMillis = Clock.currentTimeMillis();
                        GallevoSharedPreferences currentPreferences = analyticsHub.getDatabase();
                        DataPoint lastActivity = currentPreferences.getLastActivity();
                        // A missing record counts as stale. Example: an activity 16 minutes old
                        // exceeds the 15-minute limit, so updates are stopped and then started
                        // again.
                        if (lastActivity == null || currentTimeMillis - lastActivity.timestamp > ACTIVITY_STALE_MS) {
                            GallevoLogger.debugTagged("ResetConnectionsTask", "maybeStopActivityUpdates", "No recent recognizedActivity, reconnecting", new Object[0]);
                            analyticsHub.getTripRecorder().stopActivityTransitionUpdates(resetConnectionsTask.context);
                            analyticsHub.getTripRecorder().startActivityTransitionUpdates(resetConnectionsTask.context);
                        }
                        DataPoint lastHmsActivity = currentPreferences.getLastHmsActivity();
                        // The HMS activity record is checked on its own, so each activity source
                        // is restarted only when its own data is stale.
                        if (lastHmsActivity == null || currentTimeMillis - lastHmsActivity.timestamp > ACTIVITY_STALE_MS) {
                            GallevoLogger.debugTagged("ResetConnectionsTask", "maybeStopActivityUpdates", "No recent HMS recognizedActivity, reconnecting", new Object[0]);
                            analyticsHub.getDriveDetector().stopActivityTransitionUpdates(resetConnectionsTask.context);
                            analyticsHub.getDriveDetector().startActivityTransitionUpdates(resetConnectionsTask.context);
                            break;
                        } else {
                            break;
                        }
                }
            }
            BeaconScanner.stopBeaconScan(resetConnectionsTask.context);
            GallevoLogger.debugTagged("ResetConnectionsTask", "maybeSetupPendingIntents", "stopBeaconScan was called in ResetConnectionsTask.", new Object[0]);
            if (analyticsHub.isAutoTrackingEnabled()) {
                long now = Clock.currentTimeMillis();
                long lastGeofenceAdditionTimestamp = analyticsHub.getDatabase().getLastGeofenceAdditionTimestamp();
                // A timestamp of -1 means no addition has been recorded, so the geofences are
                // reset. Example: an addition 59 minutes ago is kept, and one 60 minutes ago
                // triggers a reset.
                if (lastGeofenceAdditionTimestamp == -1 || now - lastGeofenceAdditionTimestamp >= GEOFENCE_RESET_MS) {
                    GallevoLogger.debugTagged("ResetConnectionsTask", "maybeStopGeofenceManager", "Resetting geofences", new Object[0]);
                    analyticsHub.getGeofenceManager().reset(resetConnectionsTask.context);
                }
            }
        }
        // Runs whatever the detection mode, even when every reconnect step above was skipped.
        analyticsHub.resetState();
    }

    public final GallevoWorker.WorkerResult runJob(final Job job) {
        GallevoLogger.debugTagged("ResetConnectionsTask", "runJob", "RESET_CONNECTIONS_TASK resetConnectionsTask running", new Object[0]);
        // A job cancelled before it starts reports success without doing any work.
        if (job.isCancelled()) {
            return GallevoWorker.WorkerResult.SUCCESS;
        }
        GallevoWorker.WorkerResult workerResult = BlockingHandlerDispatcher.fromContext(this.context).runBlocking(new Callable<GallevoWorker.WorkerResult>() { // from class: com.gallevo.sdk.internal.ResetConnectionsTask.1
            @Override // java.util.concurrent.Callable
            public final GallevoWorker.WorkerResult call() {
                GallevoImpl2 analyticsHub = GallevoImpl2.getInstance(ResetConnectionsTask.this.context);
                // Cancellation is checked again inside the dispatched call, since it can happen
                // while waiting for dispatch; a missing singleton also fails the job.
                if (analyticsHub == null || job.isCancelled()) {
                    return GallevoWorker.WorkerResult.FAILURE;
                }
                GallevoLogger.debugTagged("ResetConnectionsTask$1", "call", "Reset connections job in progress", new Object[0]);
                ResetConnectionsTask.resetConnections(ResetConnectionsTask.this, analyticsHub);
                // The flush comes after the reset, so data recorded before or during it is written
                // out within the same job.
                analyticsHub.getDataStore().flush(true);
                AnalyticsSender.collectSdkHealthIfDue(ResetConnectionsTask.this.context, TriggerType.PeriodicJob);
                return GallevoWorker.WorkerResult.SUCCESS;
            }
        });
        // A null result from the dispatcher is reported as failure.
        return workerResult == null ? GallevoWorker.WorkerResult.FAILURE : workerResult;
    }
}
