/*
 * Updates a geofence's status with the device's current location in background work, with one
 * worker run per geofence event. start turns each ArloGeofenceEvent into JSON and queues one
 * request per event under a single unique work name. When WorkManager runs a request, doWork first
 * promotes itself to foreground using the notification from getNotification. It then decodes its
 * event and passes the request id, notification type and coordinates to the update use case.
 * Caught errors become a retry or a failure, depending on the attempt count and the error kind.
 */
package com.lansalor.safe.geofencing

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.domain.architecture.DispatcherProvider
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.geofencing.UpdateGeofenceStatusUseCase
import com.lansalor.domain.usecases.geofencing.UpdateGeofenceStatusWithCurrentLocationUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.onboarding.OnboardingActivity
import com.google.gson.Gson

import kotlinx.coroutines.withContext

/**
 * Updates the status of a geofence event with the current location,
 * running as foreground work.
 */
class GeofenceNotificationWorker(val context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    companion object {
        /**
         * Compared against runAttemptCount, which starts at 0. Attempts 0 through 3 may retry and
         * attempt 4 fails, so a request runs at most five times.
         */
        private const val MAX_RETRIES = 3
        /**
         * start writes the event JSON under this key and doWork reads it back, so both must use
         * the same key.
         */
        private const val INPUT_DATA_KEY = "eventList"
        /**
         * Serves as both the tag on each request and the unique work name for the whole chain.
         */
        private const val WORKER_TAG = "tag_notify_geofences"
        /**
         * Public so that the foreground notification id is known outside this class.
         */
        const val GEOFENCES_NOTIFICATION_ID = 117
        /**
         * Enqueues one work request per geofence event.
         *
         * @param context context used to get the WorkManager
         * @param geofenceEvents list of all geofence details that need to be posted.
         */
        fun start(context: Context, geofenceEvents: List<ArloGeofenceEvent>) {
            ArloLog.d(
                TAG, "GeofenceNotificationWorker start"
            )
            val workManager = WorkManager.getInstance(context)

            val constraints =
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            // An empty list enqueues nothing and logs nothing.
            if (geofenceEvents.isNotEmpty()) {
                val workRequests = geofenceEvents.map {
                    val inputData =
                        Data.Builder()
                            .putString(INPUT_DATA_KEY, Gson().toJson(it))
                            .build()
                    OneTimeWorkRequest.Builder(GeofenceNotificationWorker::class.java)
                        .addTag(WORKER_TAG)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .setInputData(inputData)
                        .setConstraints(constraints)
                        .build()
                }

                // APPEND_OR_REPLACE adds these requests after any pending chain under the same
                // name, or starts a fresh chain if the previous one failed or was cancelled.
                // Requests passed together in one list run in parallel as a single step.
                workManager.beginUniqueWork(
                    WORKER_TAG, ExistingWorkPolicy.APPEND_OR_REPLACE, workRequests
                ).enqueue()

                ArloLog.d(
                    TAG, "enqueued ${workRequests.size} requests"
                )
            }
        }
    }

    override suspend fun doWork(): Result {
        return withContext(DispatcherProvider.io) {
            try {
                // This runs before any network work. If foreground promotion throws
                // IllegalStateException, the run fails outright and is not retried.
                setForeground(getForegroundInfo())
            } catch (e: IllegalStateException) {
                ArloLog.e(TAG, "Cannot start work ${e.message}", e)
                return@withContext Result.failure()
            }
            val eventJson = inputData.getString(INPUT_DATA_KEY).orEmpty()
            val event: ArloGeofenceEvent = Gson().fromJson(eventJson, ArloGeofenceEvent::class.java)
            // The use case is rebuilt on every run from the shared repository instances.
            val updateGeofenceStatusWithCurrentLocationUseCase =
                UpdateGeofenceStatusWithCurrentLocationUseCase(
                    GetCurrentLocationUseCase(
                        AlarmRepo.getInstance()
                    ), UpdateGeofenceStatusUseCase(
                        GeofenceRepo.getInstance()
                    )
                )

            try {
                val params = UpdateGeofenceStatusWithCurrentLocationUseCase.Params(
                    event.requestId,
                    event.notificationType,
                    event.lat,
                    event.long
                )
                updateGeofenceStatusWithCurrentLocationUseCase(params, true)
            } catch (e: BaseException) {
                ArloLog.w(TAG, "GeofenceNotificationWorker failure ${e.message}")
                // Example: an UnAuthorisedResponse error fails the run at once, whatever the
                // attempt count. Any other BaseException retries until runAttemptCount reaches 4.
                // Exceptions that are not BaseException are not caught here and go to WorkManager.
                return@withContext if (runAttemptCount > MAX_RETRIES || ((e is LocalizedDomainError && e.kind is ArloAPIErrorKind.UnAuthorisedResponse))) {
                    Result.failure()
                } else {
                    Result.retry()
                }
            }
            ArloLog.d(
                TAG,
                "Notification complete for type ${event.notificationType} ${event.requestId}"
            )
            return@withContext Result.success()
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        // Every run uses the same notification id, so each run posts to the same notification
        // slot.
        return ForegroundInfo(GEOFENCES_NOTIFICATION_ID, getNotification())
    }

    /**
     * Returns notification object.
     */
    private fun getNotification(): Notification {
        // Tapping the notification opens OnboardingActivity. If that activity is already in the
        // task, FLAG_ACTIVITY_CLEAR_TOP removes the activities above it.
        val notificationIntent = Intent(context, OnboardingActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        val pendingIntent = PendingIntent.getActivity(
            context.applicationContext, 0, notificationIntent,
            PendingIntent.FLAG_MUTABLE
        )

        // The notification alerts only once and is dismissed when the user taps it.
        val notification: Notification = NotificationCompat.Builder(
            context,
            "Settings"
        ).setContentTitle(
            context.getString(R.string.notification_title_geofence_location)
        ).setSmallIcon(com.lansalor.safe.resources.R.drawable.ic_notification)
            .setOnlyAlertOnce(true).setContentIntent(pendingIntent).setAutoCancel(true).build()
        return notification
    }
}
