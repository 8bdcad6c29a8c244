/*
 * Queues a one-time background job that performs a device check-in at a given latitude and
 * longitude through CheckInUseCase. start stores the coordinates in the work input and enqueues
 * the request under one fixed unique name. WorkManager runs doWork once a network is connected.
 * doWork checks the coordinates, then asks LocationTrackerCamSdkTokenValidator whether the token
 * is valid, and only then calls the use case.
 */
package com.lansalor.safe.newLocationTracking.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lansalor.domain.architecture.safeRun
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.CheckInUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.safe.utils.validation.location_tracker.LocationTrackerCamSdkTokenValidator

/**
 * WorkManager's default factory cannot build this worker, so a custom WorkerFactory must pass in
 * the use case, error callback and token validator.
 */
class UpdateCheckInWorker(
    private val context: Context,
    workerParameters: WorkerParameters,
    private val checkInUseCase: CheckInUseCase,
    private val onError: (Throwable) -> Unit,
    private val tokenValidator: LocationTrackerCamSdkTokenValidator
) : CoroutineWorker(context, workerParameters) {

    companion object {
        private const val TAG = "UpdateCheckInWorker"

        private const val LATITUDE_DATA_KEY = "LATITUDE_DATA_KEY"
        private const val LONGITUDE_DATA_KEY = "LONGITUDE_DATA_KEY"

        fun start(context: Context, latitude: Double, longitude: Double) {

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val input = Data.Builder()
                .putDouble(LATITUDE_DATA_KEY, latitude)
                .putDouble(LONGITUDE_DATA_KEY, longitude)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(UpdateCheckInWorker::class.java)
                .setConstraints(constraints)
                .setInputData(input)
                .build()

            // APPEND_OR_REPLACE chains this request after any unfinished check-in, so successive
            // locations are sent in the order start was called. If the existing chain has already
            // failed or been cancelled, the new request replaces it, so one failure does not block
            // later calls.
            WorkManager.getInstance(context).enqueueUniqueWork(TAG, ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest)
        }
    }

    override suspend fun doWork(): Result {
        ArloLog.d(TAG, "doWork: invoked")

        // -1.0 marks a coordinate missing from the input data
        val latitude = inputData.getDouble(LATITUDE_DATA_KEY, -1.0)
        val longitude = inputData.getDouble(LONGITUDE_DATA_KEY, -1.0)

        if (latitude == -1.0 || longitude == -1.0) return Result.failure()
        // An invalid token fails the work before any check-in is attempted. Any check-in already
        // appended behind this one is then failed too.
        if (!tokenValidator.isTokenValid()) return Result.failure()

        val params = CheckInUseCase.Params(CheckInType.DEVICE, latitude, longitude)
        val result = checkInUseCase.safeRun(params, onError)
        ArloLog.d(TAG, "Update check in result: $result")

        // Success is returned whatever safeRun produced, so check-ins appended after this one
        // still run.
        return Result.success()
    }
}
