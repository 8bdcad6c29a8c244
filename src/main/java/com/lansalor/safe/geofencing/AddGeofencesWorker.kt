/*
 * Runs a one-off background job that copies the user's active geofences from the backend into the
 * Google Play services geofencing API. start enqueues a single unique request that needs a network
 * connection, and doWork then runs in a fixed order. It checks the fine location permission, moves
 * itself to the foreground with a notification, and loads the geofences through the use case. It
 * then turns them into Geofence objects and either replaces every geofence registered under one
 * shared PendingIntent or removes them all. Success sets two preference flags, and a failed fetch
 * becomes failure or retry through handleBaseException.
 */
package com.lansalor.safe.geofencing

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.actions.preferences.PreferencesActions
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.DispatcherProvider
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.domain.usecases.geofencing.GetUserActiveGeofencesUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.GeofenceBroadcastReceiver
import com.lansalor.safe.R
import com.lansalor.safe.onboarding.OnboardingActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices

import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

/**
 * This class uses Android Work Manager to schedule task in the background.
 */
class AddGeofencesWorker(
    val context: Context,
    workerParameters: WorkerParameters
) :
    CoroutineWorker(context, workerParameters) {

    companion object {
        private const val WORKER_TAG = "tag_add_geofences"
        /**
         * handleBaseException compares runAttemptCount with this using >, and the count starts at
         * 0. Attempts 0 through 3 are retried and attempt 4 fails, so a fetch that keeps failing
         * runs at most five times.
         */
        private const val MAX_RETRIES = 3

        /**
         * Notification id for the foreground notification that getForegroundInfo builds.
         */
        const val ADD_GEOFENCES_NOTIFICATION_ID = 116

        fun start(context: Context) {
            val manager = WorkManager.getInstance(context)
            val workConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // The request is expedited when quota allows. With RUN_AS_NON_EXPEDITED_WORK_REQUEST,
            // a device out of expedited quota runs it as ordinary work instead of rejecting it.
            val worker = OneTimeWorkRequestBuilder<AddGeofencesWorker>()
                .addTag(WORKER_TAG)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setConstraints(workConstraints)
                .build()
            // KEEP drops this request while one with the same unique name is still pending or
            // running, so repeated start calls never stack up runs.
            manager.enqueueUniqueWork(WORKER_TAG, ExistingWorkPolicy.KEEP, worker)
            ArloLog.d(TAG, "AddGeofencesWorker start")
        }
    }

    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()
    private val preferencesActions: PreferencesActions = PreferencesRepo.instance

    /**
     * setForeground in doWork uses this, and WorkManager may also ask for it when it runs the
     * request as expedited work.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return ForegroundInfo(ADD_GEOFENCES_NOTIFICATION_ID , getNotification())
    }
    override suspend fun doWork(): Result {
        return withContext(DispatcherProvider.io) {
            // Without fine location no geofence can be registered, so the job fails at once and is
            // not retried.
            if (!isFineLocationPermissionEnabled()) return@withContext Result.failure()

            try {
                // setForeground can throw IllegalStateException when the foreground service cannot
                // be started. That case is logged and ends the job as a final failure.
                setForeground(getForegroundInfo())
            } catch (exception: IllegalStateException) {
                ArloLog.e(TAG, "Cannot start work ${exception.message}", exception)
                exceptionReporter.logException(exception)
                return@withContext Result.failure()
            }
            val getUserActiveGeofencesUseCase = GetUserActiveGeofencesUseCase(GeofenceRepo.instance)
            val geofenceList = arrayListOf<GeofenceEntity>()
            try {
                val params = GetUserActiveGeofencesUseCase.Params(AppArchitecture.userId)
                geofenceList.addAll(getUserActiveGeofencesUseCase(params, true))
            } catch (exception: BaseException) {
                ArloLog.e(TAG, "Failed to get geofences: ${exception.localizedMessage}", exception)
                // A failed fetch never reaches the geofencing API. handleBaseException decides
                // whether the job fails or is retried.
                return@withContext handleBaseException(exception)
            }

            // Sync geofences with Google API first by removing them
            val geofencingClient = LocationServices.getGeofencingClient(context)

            val geofenceIntent = Intent(context, GeofenceBroadcastReceiver::class.java)
            // Request code 0 and the same target give the same PendingIntent on every run. That
            // lets removeGeofences(pendingIntent) clear what earlier runs registered. It is
            // mutable so the geofencing API can add its event data to the broadcast.
            val geofencePendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                geofenceIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            // Build a list of geofence objects for add geofence in Google API
            val geofences = geofenceList.map { geofence ->
                val requestId = geofence.locationId.substringBefore("_")
                ArloLog.d(TAG, "Adding geofence with requestId $requestId")
                // Each geofence uses the requestId from the line above, which is the locationId
                // text before the first underscore, or the whole id if it has none. For example
                // "abc_2" becomes "abc", so two entities with the same prefix share an id. Each
                // circle never expires and reports both enter and exit.
                Geofence.Builder()
                    .setRequestId(requestId)
                    .setCircularRegion(geofence.latitude, geofence.longitude, geofence.radius.toFloat())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(
                        Geofence.GEOFENCE_TRANSITION_ENTER
                                or Geofence.GEOFENCE_TRANSITION_EXIT
                    )
                    .build()
            }

            // If anything was returned from the backend, then add geofences in Google API
            // Otherwise remove all geofences from Google API
            val result = if (geofences.isNotEmpty()) {
                // A non-empty list replaces what is registered. An empty list from the backend
                // takes the else branch, so geofences from earlier runs do not stay active.
                addGeofences(geofencePendingIntent, geofences, geofencingClient)
            } else {
                removeAllGeofences(geofencePendingIntent, geofencingClient)
            }

            // Both flags are set only when the API call succeeded, whichever branch ran. An API
            // error ends in failure with no retry.
            if (result) {
                preferencesActions.isGeofenceAdded = true
                preferencesActions.ranGeofenceCleanUp = true
                Result.success()
            } else {
                Result.failure()
            }
        }
    }

    /**
     * The lint warning is suppressed because doWork checks ACCESS_FINE_LOCATION before it calls
     * this.
     */
    @SuppressLint("MissingPermission")
    private suspend fun addGeofences(
        geofenceIntent: PendingIntent, geofences: List<Geofence>, geofencingClient: GeofencingClient
    ): Boolean {
        // Add the latest geofences requests
        val geofencingRequest = GeofencingRequest.Builder().apply {
            addGeofences(geofences)
            // An initial trigger of 0 means a device already inside a circle when it is added gets
            // no immediate ENTER event.
            setInitialTrigger(0)
        }.build()
        // Removal by PendingIntent runs first, so the new set replaces the old one instead of
        // adding to it. If removal throws, the add is skipped and false is returned.
        try {
            // Ensure that geofences are not added several times
            geofencingClient.removeGeofences(geofenceIntent).await()

            // Add the new list of geofences to the Google Geofencing API
            geofencingClient.addGeofences(geofencingRequest, geofenceIntent).await()
            ArloLog.d(TAG, "Successfully added ${geofences.size} geofences")
        } catch (exception: ApiException) {
            ArloLog.e(TAG, "Failed to update geofences: ${exception.message} " +
                    "${exception.status}", exception)
            exceptionReporter.logException(exception)
            return false
        }
        return true
    }

    /**
     * Clears every geofence registered with this PendingIntent. It returns false on ApiException
     * so that doWork reports failure.
     */
    private suspend fun removeAllGeofences(
        geofenceIntent: PendingIntent, geofencingClient: GeofencingClient
    ): Boolean {
        try {
            geofencingClient.removeGeofences(geofenceIntent).await()
        } catch (exception: ApiException) {
            ArloLog.e(TAG, "Failed to remove geofences: ${exception.message} " +
                    "${exception.status}", exception)
            exceptionReporter.logException(exception)
            return false
        }
        return true
    }

    /**
     * Builds the foreground notification on the "Settings" channel. Tapping it opens
     * OnboardingActivity, and FLAG_ACTIVITY_CLEAR_TOP reuses an instance already on the back
     * stack.
     */
    private fun getNotification(): Notification {
        val intent = Intent(context, OnboardingActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            context.applicationContext, 0,
            intent, PendingIntent.FLAG_MUTABLE
        )
        return NotificationCompat.Builder(context, "Settings")
            .setContentTitle(context.getString(R.string.notification_title_update_active_geofences))
            .setContentText(context.getString(R.string.notification_text_update_active_geofences))
            .setSmallIcon(com.lansalor.safe.resources.R.drawable.ic_notification)
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
    }

    /**
     * Retrying cannot help an unauthorised response, so that case fails at once. Any other
     * BaseException is retried until runAttemptCount passes MAX_RETRIES.
     */
    private fun handleBaseException(exception: BaseException): Result {
        return if (exception is LocalizedDomainError &&
            exception.kind is ArloAPIErrorKind.UnAuthorisedResponse) {
            Result.failure()
        } else if (runAttemptCount > MAX_RETRIES) {
            Result.failure()
        } else {
            Result.retry()
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked. Background location permission is not checked here.
     */
    private fun isFineLocationPermissionEnabled() = ContextCompat.checkSelfPermission(
        applicationContext,
        Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED

}
