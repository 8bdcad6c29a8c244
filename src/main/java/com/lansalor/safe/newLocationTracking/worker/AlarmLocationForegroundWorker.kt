/*
 * A WorkManager coroutine worker that, while the user is flagged as logged in, promotes itself to
 * a foreground notification and then, once a minute, checks the token and user and launches the
 * alarm location loop. The companion's start and stop set or clear that flag in
 * LocationPreferenceManager and enqueue or cancel unique work keyed by TAG. The loop in doWork
 * never ends by itself and stops only when the work is cancelled.
 */
package com.lansalor.safe.newLocationTracking.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lansalor.data.datasources.validation.LocationTrackerUserValidator
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.dashboard.carSafety.gallevo.NotificationUtility
import com.lansalor.safe.newLocationTracking.alarm.AlarmLocationLooper
import com.lansalor.safe.newLocationTracking.persistence.LocationPreferenceManager
import com.lansalor.safe.utils.validation.location_tracker.LocationTrackerCamSdkTokenValidator
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class AlarmLocationForegroundWorker(
    internal val context: Context,
    userParameters: WorkerParameters,
    private val alarmLocationLooper: AlarmLocationLooper,
    private val tokenValidator: LocationTrackerCamSdkTokenValidator,
    private val userValidator: LocationTrackerUserValidator,
    private val preferences: LocationPreferenceManager,
    private val workDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineWorker(context, userParameters) {

    companion object {
        val TAG: String = AlarmLocationForegroundWorker::class.java.simpleName
        /**
         * 60 * 1000 = 60000 ms, so one minute between loop rounds.
         */
        const val KEEP_WORKER_ALIVE_TIMEOUT = 60 * 1000L

        fun start(context: Context, markUserAsLoggedIn: Boolean = false) {
            ArloLog.d(TAG, "Worker started.")
            LocationPreferenceManager.use(context) {
                ArloLog.d(TAG, "Worker marking user as logged in.")
                // When false, the stored flag is left as it was, so doWork fails at once if it was
                // never set.
                if (markUserAsLoggedIn) {
                    it.isUserLoggedIn = true
                }
            }
            val workRequest = OneTimeWorkRequest.Builder(AlarmLocationForegroundWorker::class.java)
                .apply {
                    // If the expedited quota is used up, the request runs as ordinary work instead
                    // of being rejected.
                    setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                }
                .build()
            // KEEP drops this request when work named TAG is already pending or running, so at
            // most one loop exists.
            WorkManager.getInstance(context).enqueueUniqueWork(TAG, ExistingWorkPolicy.KEEP, workRequest)
        }

        fun stop(context: Context) {
            LocationPreferenceManager.use(context) {
                // Clearing the flag first makes any run that starts before the cancel lands return
                // failure at the login check.
                it.isUserLoggedIn = false
            }
            ArloLog.d(TAG, "Worker stopped.")
            WorkManager.getInstance(context).cancelUniqueWork(TAG)
        }
    }

    override suspend fun doWork(): Result {
        if (!preferences.isUserLoggedIn) {
            return Result.failure()
        }
        try {
            // setForeground may throw IllegalStateException, for example when a foreground service
            // cannot start from the background. The worker then fails rather than running without
            // a notification.
            setForeground(getForegroundInfo())
        } catch (exception: IllegalStateException) {
            ArloLog.e(this.TAG, "Cannot start work ${exception.message}", exception)
            return Result.failure()
        }
        // workerLoop returns Nothing, so doWork never returns a Result past this point.
        workerLoop {
            if (!isTokenAndUserValid()) {
                // False only skips the alarm launch for this round. The loop still waits and tries
                // again.
                return@workerLoop false
            }
            alarmLocationLooper.launchAlarmLoop(context)
            true
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = NotificationUtility.createActivityRecognitionNotification(context)
        return ForegroundInfo(114, notification)
    }

    internal suspend fun isTokenAndUserValid(): Boolean {
        // The user validator is not called when the token is invalid.
        if (!tokenValidator.isTokenValid()) {
            return false
        }
        return userValidator.isUserValid()
    }

    // Runs the action on the work dispatcher, then waits before the next run, for as long as the worker lives.
    private suspend fun workerLoop(action: suspend () -> Boolean): Nothing {
        while (true) {
            withContext(workDispatcher) {
                ArloLog.d(this.TAG, "Head loop iteration.")
                if (!action()) {
                    // This leaves only the withContext block, not the while loop.
                    return@withContext
                }
            }
            // delay is cancellable, so cancelUniqueWork ends the loop here.
            delay(KEEP_WORKER_ALIVE_TIMEOUT)
        }
    }
}
