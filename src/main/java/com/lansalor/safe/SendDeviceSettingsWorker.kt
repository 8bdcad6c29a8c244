/*
 * Periodic background job that checks the camera SDK token, confirms this phone is among the
 * user's registered smart devices, and reports the phone's fine-location and crash-detection state
 * to the server. start schedules the job, and doWork hands the whole chain to an IO coroutine,
 * then suspends on a shared CompletableDeferred. Each step (device lookup, user lookup, settings
 * update) ends the run by completing that deferred with success, retry or failure. Since a
 * CompletableDeferred completes only once, the first step to finish decides the run's result.
 */
package com.lansalor.safe

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.smartDevices.GetSmartDevicesUseCase
import com.lansalor.domain.usecases.user.smartDevices.UpdatePrimaryDeviceSettingsUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.safe.utils.validation.CamSdkTokenValidator
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class SendDeviceSettingsWorker(val context: Context, userParameters: WorkerParameters) :
    CoroutineWorker(context, userParameters) {

    /** How this run ends; completed by the step that ends it. */
    private val outcome = CompletableDeferred<Result>()

    companion object {
        // WorkManager does not allow a periodic interval shorter than 15 minutes, so this value
        // must stay at 15 or above.
        private const val WORKER_INTERVAL_MINS: Long = 20
        // Serves as the log tag, the work tag and the unique work name, so one constant ties
        // scheduling and logging together.
        const val TAG = "tag_send_update"

        /**
         * Start the background work
         * @param context App context
         */
        fun start(context: Context) {
            val workManager = WorkManager.getInstance(context)

            // Runs only while a network is connected, because every step calls the server.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val statsWorkRequest: PeriodicWorkRequest =
                PeriodicWorkRequestBuilder<SendDeviceSettingsWorker>(
                    WORKER_INTERVAL_MINS,
                    TimeUnit.MINUTES
                )
                    .addTag(TAG)
                    .setConstraints(constraints)
                    .build()

            // Calling start again cancels any queued or running instance and enqueues this one, so
            // repeated calls never stack duplicate schedules.
            workManager.enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, statsWorkRequest)
        }
    }

    override suspend fun doWork(): Result {
        ArloLog.d(TAG, "doWork")
        // The first lambda runs when the token is valid. The second ends the run as a failure
        // rather than a retry.
        CamSdkTokenValidator.checkTokenIsValid({
            handleSendDeviceSettings()
        }, { outcome.complete(Result.failure()) })
        // The run lasts until the settings are sent, nothing is to be sent, or a call fails; a
        // failed call is retried.
        return outcome.await()
    }

    private fun handleSendDeviceSettings() {
        // A fresh scope not tied to the worker: doWork waits for the outcome this coroutine
        // completes, and the coroutine is not cancelled when the work is stopped.
        CoroutineScope(Dispatchers.IO).launch {
            checkIsPrimaryDevice(this) {

                val getUserInfoUseCase = GetUserInfoUseCase(UserRepo.getInstance())
                // Adding a new SupervisorJob replaces the launch job in the context, so this
                // lookup's job is not a child of it. Location counts only when fine permission is
                // granted and GPS is on. Crash detection needs location and a server setting of
                // true, with null settings giving false. For example, permission granted with GPS
                // off sends false and false whatever the server holds.
                this.useCaseRunner(this + SupervisorJob(),
                    { getUserInfoUseCase.invoke(AppArchitecture.userId) }, onSuccess = { result ->

                        val locResult = isFineLocationPermissionEnabled() && isGpsLocationEnabled()
                        val crashDetectionResult = locResult && result?.userSettings?.crashDetection == true
                        ArloLog.d(TAG, "Flags Detected " + "locResult: loc: $locResult crash: $crashDetectionResult ")
                        sendPrimaryDeviceCurrentSettings(locResult, crashDetectionResult, this)
                    }, onError = { error ->
                        ArloLog.e(TAG, "get user", error)
                        outcome.complete(Result.retry())
                    }
                )
            }

        }
    }

    private fun checkIsPrimaryDevice(scope: CoroutineScope, doOnVerified: () -> Unit) {
        val getSmartDevicesUseCase =
            GetSmartDevicesUseCase(UserRepo.getInstance())
        // Runs doOnVerified once for each smart device whose uuid equals this phone's androidUUID;
        // with no match or a null list nothing is sent and the run ends; an error is retried.
        this.useCaseRunner(scope, { getSmartDevicesUseCase.invoke(AppArchitecture.userId) }, onSuccess = {
            it?.forEach { device ->
                if (AppArchitecture.androidUUID == device.uuid) {
                    // If two registered devices share this uuid, this runs twice and starts two
                    // user lookups; only the first outcome counts.
                    doOnVerified.invoke()
                }
            }
            if (it.orEmpty().none { device -> AppArchitecture.androidUUID == device.uuid }) outcome.complete(Result.success())
        }, onError = { error ->
            ArloLog.e(TAG, "getSmartDevicesUseCase", error)
            outcome.complete(Result.retry())
        })
    }

    private fun isFineLocationPermissionEnabled(): Boolean {
        val fineLocationPermission = Manifest.permission.ACCESS_FINE_LOCATION
        // Checks against the application context, so the answer reflects the app-wide grant.
        val result = ContextCompat.checkSelfPermission(applicationContext, fineLocationPermission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only the GPS provider counts, so a phone with network-based location alone reports false.
     */
    private fun isGpsLocationEnabled() =
        (applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .isProviderEnabled(LocationManager.GPS_PROVIDER)

    private fun sendPrimaryDeviceCurrentSettings(
        isLocationPermissionEnabled: Boolean, isCrashDetectionEnabled: Boolean,
        scope: CoroutineScope
    ) {

        val updatePrimaryDeviceSettingsUseCase =  UpdatePrimaryDeviceSettingsUseCase(UserRepo.getInstance())
        this.useCaseRunner(scope + SupervisorJob(),
            {
                updatePrimaryDeviceSettingsUseCase
                    .invoke(UpdatePrimaryDeviceSettingsUseCase.Params(isLocationPermissionEnabled, isCrashDetectionEnabled)
                    )
            },
                onSuccess = { updated ->
                    // A false answer means the server did not take the settings: retried, the
                    // local copy kept.
                    if (!updated) {
                        // The return skips the local copy update below, so the cached user keeps
                        // its old flags until a later run succeeds.
                        outcome.complete(Result.retry())
                        return@useCaseRunner
                    }
                     ArloLog.d(TAG, "Settings are successfully updated")

                    UserRepo.getInstance().activeUser?.apply {
                        // Only the in-memory active user is changed. With no active user, or null
                        // userSettings, nothing is stored, yet the run still succeeds.
                        userSettings = userSettings?.copy(
                            locationTracking = isLocationPermissionEnabled,
                            crashDetection = isCrashDetectionEnabled
                        )
                    }
                    outcome.complete(Result.success())
                },
                onError = { error ->
                    ArloLog.e(TAG, "sendPrimaryDeviceCurrentSettings", error)
                    outcome.complete(Result.retry())
                }

        )
    }
}
