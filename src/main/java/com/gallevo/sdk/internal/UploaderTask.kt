/*
 * Runs one upload cycle for a worker. Trip analysis comes first. If uploads are enabled and
 * configured, the trip-summary sensor join upload, the non-sensor upload and the sensor upload
 * follow in that order. All of them share one DataStore, one client snapshot and the caller's Job.
 * The result is FAILURE for a null job, otherwise the first non-success status in that order, or
 * SUCCESS.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.services.GallevoWorker
import kotlinx.coroutines.Job

class UploaderTask internal constructor(private val context: Context) {
    fun runUploader(job: Job?): GallevoWorker.WorkerResult {

        GallevoLogger.debugTagged("UploaderTask", "runJob", "Uploader Task is running.")
        // Without a Job nothing runs, not even trip analysis.
        if (job == null) {
            GallevoLogger.debugTagged(
                "UploaderTask", "runJob",
                "Uploader task job object is null"
            )
            return GallevoWorker.WorkerResult.FAILURE
        }

        val dataStore = DataStore.getInstance()
        // Trip analysis runs before the upload checks, so it happens even when uploads are
        // disabled or have no type config.
        TripAnalyzerTask(context, dataStore, job).run()

        if (ManifestFlags.isUploadDisabled(context)) {
            return GallevoWorker.WorkerResult.SUCCESS
        }

        val sharedPref = GallevoSharedPreferences.getInstance(context)
        val sdkConfig = sharedPref.getSdkConfig()
        val dataTypeUploadConfig = sdkConfig?.upload?.enabledTypesUploadConfig
        // A missing or empty type config counts as success because there is nothing to upload.
        if (dataTypeUploadConfig == null || dataTypeUploadConfig.isEmpty()) {
            GallevoLogger.debugTagged(
                "UploaderTask",
                "runJob",
                "The dataTypeUploadConfig was found to be empty."
            )
            return GallevoWorker.WorkerResult.SUCCESS
        }

        // One snapshot is taken here and passed to every uploader below.
        val clientSnapshot = dataStore.clientSnapshot
        var workerResult = GallevoWorker.WorkerResult.SUCCESS

        if (SdkConfigUtil.isOverrideEnabled(sharedPref.getSdkConfig())) {
            workerResult = TripSummarySensorJoinUploader(
                context, dataStore,
                clientSnapshot, job
            ).upload()
        } else {
            GallevoLogger.debugTagged("UploaderTask", "runJob",
                "Trip summary sensor join is not enabled in the sdk config.")
        }

        // When the join upload is skipped, workerResult is still SUCCESS and this check passes.
        if (workerResult != GallevoWorker.WorkerResult.SUCCESS) {
            GallevoLogger.debugTagged(
                "UploaderTask",
                "runJob",
                "Trip summary sensor join uploader work status: FAILED"
            )
            return workerResult
        }

        val nonSensorUploader = NonSensorDataUploader(
            context,
            dataStore,
            clientSnapshot,
            job
        )
        workerResult = nonSensorUploader.upload()
        val sensorUploader = SensorDataUploader(context, dataStore, clientSnapshot, job)
        // The sensor upload runs even if the non-sensor upload failed.
        val sensorResult = sensorUploader.uploadSensorData()

        // A non-sensor failure takes precedence; otherwise report the sensor upload's status.
        if (workerResult == GallevoWorker.WorkerResult.SUCCESS) {
            workerResult = sensorResult
        }
        GallevoLogger.debugTagged(
            "UploaderTask", "runJob",
            "Uploader Task has finished with work status: $workerResult"
        )
        return workerResult
    }
}
