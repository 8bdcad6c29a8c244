/*
 * Keeps location check-ins running as a long-lived foreground WorkManager job while the user is
 * logged in and the family's tracking mode is not manual. The companion's start sets the stored
 * login flag and enqueues one unique request, and stop clears that flag and cancels the request.
 * doWork checks the flag and promotes itself to the foreground. It then loops without end: each
 * pass checks the token and the user, launches the check-in loop when both pass, and waits fifteen
 * minutes. The looper's finish runs whenever that loop exits.
 */
package com.lansalor.safe.newLocationTracking.worker

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lansalor.data.datasources.validation.LocationTrackerUserValidator
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.dashboard.carSafety.gallevo.NotificationUtility
import com.lansalor.safe.newLocationTracking.checkIn.CheckInLocationLooper
import com.lansalor.safe.newLocationTracking.persistence.LocationPreferenceManager
import com.lansalor.safe.utils.validation.location_tracker.LocationTrackerCamSdkTokenValidator
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class LocationForegroundWorker(
    private val context: Context,
    userParameters: WorkerParameters,
    private val liveTrackingLocationLooper: CheckInLocationLooper,
    private val tokenValidator: LocationTrackerCamSdkTokenValidator,
    private val userValidator: LocationTrackerUserValidator,
    private val preferences: LocationPreferenceManager,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()
) : CoroutineWorker(context, userParameters) {

    companion object {
        val TAG: String = LocationForegroundWorker::class.java.simpleName

        /**
         * 15 * 60 * 1000 = 900,000 ms, the pause between loop passes.
         */
        const val KEEP_WORKER_ALIVE_TIMEOUT: Long = 15 * 60 * 1000L

        fun start(context: Context, markUserAsLoggedIn: Boolean = false) {
            // A missing active user or family falls back to MANUAL, so nothing is enqueued.
            val trackingMode: TrackingModeType = UserRepo.getInstance()
                .activeUser?.mainFamily?.trackingMode ?: TrackingModeType.MANUAL
            if (trackingMode == TrackingModeType.MANUAL) {
                ArloLog.d(TAG, "Not starting worker, tracking mode manual.")
                return
            }
            // The flag is written before enqueueing because doWork fails at once when it is false.
            // With markUserAsLoggedIn false, the stored value is left unchanged.
            LocationPreferenceManager.use(context) { prefs ->
                if (markUserAsLoggedIn) prefs.isUserLoggedIn = true
            }
            ArloLog.d(TAG, "Worker starting.")
            val worker = OneTimeWorkRequest.Builder(LocationForegroundWorker::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
            val manager = WorkManager.getInstance(context)
            // KEEP ignores a new start while work under this name is pending or running, so only
            // one loop exists at a time.
            manager.enqueueUniqueWork(
                TAG,
                ExistingWorkPolicy.KEEP,
                worker
            )
        }

        fun stop(context: Context) {
            // Clearing the flag also makes any later doWork run return failure.
            LocationPreferenceManager.use(context) { it.isUserLoggedIn = false }
            ArloLog.d(TAG, "Worker stopped.")
            WorkManager.getInstance(context).cancelUniqueWork(TAG)
        }
    }

    override suspend fun doWork(): Result {
        if (!preferences.isUserLoggedIn) {
            exceptionReporter.logMessage("LocationForegroundWorker $this not logged in, returning failure")
            ArloLog.d(TAG, "$this not logged in, returning failure")
            return Result.failure()
        }
        ArloLog.d(TAG, "Worker started. [$this]")
        // setForeground throws IllegalStateException when the foreground service cannot be
        // started. The work then fails without entering the loop.
        try {
            setForeground(
                this.getForegroundInfo()
            )
        } catch (e: IllegalStateException) {
            ArloLog.e(TAG, "Cannot start work ${e.message}", e)
            exceptionReporter.logException(e)
            return Result.failure()
        }

        exceptionReporter.logMessage("LocationForegroundWorker $this launching loop")
        // workerLoop never returns, so this try ends only through the catch. Cancellation from
        // stop arrives as a CancellationException and becomes failure.
        return try {
            workerLoop {
                // Skip the check-in loop when the token or the user is not valid
                if (!isTokenAndUserValid()) return@workerLoop false

                liveTrackingLocationLooper.launchCheckInLoop(context)
                return@workerLoop true
            }
        } catch (e: Throwable) {
            // Only happens when exception occurs
            Result.failure()
        } finally {
            liveTrackingLocationLooper.finish(context)
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification =
            NotificationUtility.createActivityRecognitionNotification(context)
        // The first argument is the id of the foreground notification.
        return ForegroundInfo(
            114,
            notification
        )
    }

    @VisibleForTesting
    internal suspend fun isTokenAndUserValid(): Boolean {
        // Because of short-circuiting, the user validator is skipped when the token is invalid.
        return tokenValidator.isTokenValid() && userValidator.isUserValid()
    }

    private suspend fun workerLoop(action: suspend () -> Boolean): Nothing {
        while (true) {
            // Runs the action on the work dispatcher; its result does not end the loop
            withContext(workDispatcher) {
                ArloLog.d(TAG, "Head loop iteration.")
                // A false result only ends this pass early. The delay and the next pass still
                // follow.
                if (!action()) return@withContext
            }

            delay(KEEP_WORKER_ALIVE_TIMEOUT)
        }
    }
}
