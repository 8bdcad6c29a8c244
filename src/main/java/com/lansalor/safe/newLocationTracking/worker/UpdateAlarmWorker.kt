/*
 * Queues a one-time background job that sends a new latitude and longitude for one alarm through
 * UpdateAlarmUseCase. start packs the alarm id and coordinates into the work input and enqueues it
 * under one fixed unique name. WorkManager later runs doWork once a network is connected, and
 * doWork reads the values back and passes them to the use case.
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
import com.lansalor.domain.usecases.alarms.UpdateAlarmUseCase
import com.lansalor.logger.ArloLog

/**
 * WorkManager's default factory only passes a Context and WorkerParameters, so a custom
 * WorkerFactory has to supply the use case and the error callback.
 */
class UpdateAlarmWorker(
    context: Context,
    workerParameters: WorkerParameters,
    private val updateAlarmUseCase: UpdateAlarmUseCase,
    private val onError: (Throwable) -> Unit
) : CoroutineWorker(context, workerParameters) {

    companion object {
        private const val TAG = "UpdateAlarmWorker"

        private const val LATITUDE_DATA_KEY = "LATITUDE_DATA_KEY"
        private const val LONGITUDE_DATA_KEY = "LONGITUDE_DATA_KEY"
        private const val ALARM_ID_DATA_KEY = "ALARM_ID_DATA_KEY"

        fun start(context: Context, alarmId: String, latitude: Double, longitude: Double) {

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val input = Data.Builder()
                .putString(ALARM_ID_DATA_KEY, alarmId)
                .putDouble(LATITUDE_DATA_KEY, latitude)
                .putDouble(LONGITUDE_DATA_KEY, longitude)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(UpdateAlarmWorker::class.java)
                .setConstraints(constraints)
                .setInputData(input)
                .build()

            // The unique name is TAG for every alarm id, so REPLACE cancels any unfinished
            // request, even one for a different alarm. Only the data from the latest call is sent.
            WorkManager.getInstance(context).enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, workRequest)
        }
    }

    override suspend fun doWork(): Result {
        ArloLog.d(TAG, "doWork: invoked")

        val alarmId = inputData.getString(ALARM_ID_DATA_KEY)
        // -1.0 marks a coordinate missing from the input data
        val latitude = inputData.getDouble(LATITUDE_DATA_KEY, -1.0)
        val longitude = inputData.getDouble(LONGITUDE_DATA_KEY, -1.0)

        // Missing input fails the work without calling the use case, and WorkManager does not
        // retry work that returns failure.
        if (alarmId == null || latitude == -1.0 || longitude == -1.0) return Result.failure()

        val params = UpdateAlarmUseCase.Params(alarmId, true, latitude = latitude, longitude = longitude)
        val result = updateAlarmUseCase.safeRun(params, onError)
        ArloLog.d(TAG, "Update alarm result: $result")

        // Success is returned whatever safeRun produced, because the result is only logged and
        // never inspected.
        return Result.success()
    }
}
