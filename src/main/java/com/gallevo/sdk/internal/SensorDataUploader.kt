/*
 * Uploads GPS, Motion and DistractedDrivingPhoneState points to SQS in batches, and moves each
 * type's upload watermark forward in the client snapshot. uploadSensorData first finds the
 * earliest partial trip or unanalyzed trip that limits how far data may go. For each type, it then
 * either walks the analyzed trips or fetches straight on from the watermark, and hands full
 * batches to uploadBatch. uploadBatch retries, broadcasts a network event for each attempt and, on
 * success, saves the snapshot. Finally, trips that ended before the lowest watermark are flagged
 * as uploaded.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import com.gallevo.sdk.data.ClientSnapshot
import com.gallevo.sdk.data.PartialTrip
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.services.GallevoWorker
import kotlinx.coroutines.Job

internal class SensorDataUploader(
    context: Context,
    dataStore: DataStore,
    snapshot: ClientSnapshot,
    coroutineJob: Job
) : ComponentBase(context, dataStore, snapshot, coroutineJob) {
    /**
     * This is null when createInstance returns null. Uploads are then skipped, but the trip
     * flagging at the end still runs.
     */
    private val sqsUploader: SqsUploader?

    init {
        this.context = context
        this.dataStore = dataStore
        this.snapshot = snapshot
        sqsUploader = SqsUploader.createInstance(context)
    }

    /**
     * Callers only reach this method inside the sqsUploader != null branch, and the batch must not
     * be empty because its last element supplies the saved timestamp. When uploadResult is
     * positive, it becomes the new upload watermark.
     */
    private fun uploadBatch(
        batchToUpload: MutableList<out DataPoint>,
        zdrDataType: DataType,
        coroutineJob: Job?
    ): Boolean {
        var uploadSuccessful = false

        // Makes up to three attempts with no pause between them. For example, two failures and
        // then a success send two failure events with 0 bytes and one success event.
        for (i in 0 until 3) {
            val start = Clock.currentTimeMillis()
            val startBytesUploaded = sqsUploader!!.bytesUploaded
            val uploadResult = sqsUploader.uploadDataPoints(batchToUpload, coroutineJob)
            val duration = Clock.currentTimeMillis() - start

            if (uploadResult > 0) {
                // Bytes sent are the change in the uploader's running counter during this attempt.
                val bytesUploaded = sqsUploader.bytesUploaded - startBytesUploaded
                broadcastNetworkEvent(duration, bytesUploaded, true)
                GallevoLogger.debugTagged("SensorDataUploader", "uploadDataThroughSQS",
                    "Uploader Task: length=" + bytesUploaded + ", dataType=" +
                            zdrDataType + ", module=sensorUploadSqs")

                updateAndSaveSnapshot(zdrDataType,
                    uploadResult,
                    batchToUpload[batchToUpload.size - 1].timestamp)
                uploadSuccessful = true
                break
            } else {
                GallevoLogger.debugTagged("SensorDataUploader", "uploadDataThroughSQS",
                    "SQS upload of $zdrDataType data has failed. Attempt ${i + 1}")
                broadcastNetworkEvent(duration, 0, false)
            }
        }
        if (!uploadSuccessful) {
            GallevoLogger.debugTagged("SensorDataUploader", "uploadDataThroughSQS",
                "Failed to upload $zdrDataType data to SQS after 3 attempts")
        }
        return uploadSuccessful
    }

    companion object {
        /**
         * The order of this list sets the order in which types are uploaded.
         */
        private val sensorTypes = listOf(DataType.GPS,
            DataType.Motion, DataType.DistractedDrivingPhoneState)

        @JvmStatic
        fun getSensorTypes(): List<DataType> = sensorTypes
    }

    private fun getMinUploadWatermark(): Long {
        // Example: watermarks GPS 500, Motion 300 and phone state 800 give 300, so trips are read
        // from 301 onward.
        return sensorTypes.minOf { snapshot.getUploadWatermark(it) }
    }

    /*
     Sensor data is only uploaded up to the first unanalyzed trip and up to the latest partial
     trip, so that no data point is uploaded before its trip is analyzed. If there are no
     unanalyzed trips, only the upload config limits how much data is uploaded.
    */
    fun uploadSensorData(): GallevoWorker.WorkerResult {
        GallevoLogger.debugTagged("SensorDataUploader", "upload", "Starting sensor data upload")

        if (coroutineJob.isCancelled) {
            GallevoLogger.debugTagged(
                "SensorDataUploader",
                "upload",
                "Coroutine job cancelled, not running SensorDataUploader"
            )
            // A cancelled job returns FAILURE before any config is read or any snapshot is
            // changed.
            return GallevoWorker.WorkerResult.FAILURE
        }

        val sdkConfig = GallevoSharedPreferences.getInstance(context).getSdkConfig()
        // The !! operators throw if no SDK config or no upload section has been saved.
        val uploadConfig = sdkConfig!!.upload!!
        // When this is true, the trip-by-trip branch below is used. Otherwise the plain range
        // branch is used.
        val forceUploadNewDataOnly = SdkConfigUtil.isOverrideEnabled(sdkConfig)
        val enabledTypesToUpload = uploadConfig.enabledTypesUploadConfig!!

        val uploadDataFetcher = TripDataFetcher(dataStore, sdkConfig)
        val deviceState = DeviceState.capture(context, uploadConfig)

        if (sqsUploader != null) {
            val partialTripExists = GallevoSharedPreferences.getInstance(context).isPartialTripExists()

            // Takes the last partial trip returned as the cap. Long.MAX_VALUE means there is no
            // cap.
            val firstWaypointTimestampOfPartialTrip = if (partialTripExists) {
                val partialTrips = dataStore.getDataPoints(
                    PartialTrip::class.java, 0, Clock.currentTimeMillis(), -1)
                if (partialTrips.isNotEmpty()) partialTrips.last().timestamp else Long.MAX_VALUE
            } else {
                Long.MAX_VALUE
            }

            val analyzedTrips: MutableList<Trip> = mutableListOf()
            var firstUnanalyzedTripTimestamp = Long.MAX_VALUE

            val minWatermark = getMinUploadWatermark()
            // Reads up to 10000 trips after the lowest watermark. Analyzed trips are collected in
            // the order returned until the first trip in any other state. That trip's timestamp
            // then caps every type, and analyzed trips after it are ignored.
            val tripsList = dataStore
                .getDataPoints(
                    Trip::class.java,
                    minWatermark + 1,
                    Clock.currentTimeMillis(),
                    10000
                )
            for (trip in tripsList) {
                if (trip.state == Trip.TripState.ANALYZED) {
                    analyzedTrips.add(trip)
                } else {
                    firstUnanalyzedTripTimestamp = trip.timestamp
                    break
                }
            }

            for (zdrDataType in sensorTypes) {
                val dataTypeUploadConfig: DataTypeUploadConfig? =
                    enabledTypesToUpload.firstOrNull { it.dataType == zdrDataType }

                if (dataTypeUploadConfig == null) {
                    GallevoLogger.debugTagged(
                        "SensorDataUploader", "uploadSensorDataThroughSQS",
                        "No dataTypeUploadConfig corresponding to $zdrDataType was found in " +
                                "the config. Skipping SQS upload."
                    )
                    continue
                }

                val gateTimestamp = TripReplayGate.computeReplayStart(
                    dataTypeUploadConfig, deviceState)
                // A replay start of zero or less skips this type for this run.
                if (gateTimestamp <= 0) {
                    GallevoLogger.debugTagged(
                        "SensorDataUploader", "uploadSensorDataThroughSQS",
                        "No $zdrDataType data to upload, uploadUptoTimestamp: " +
                                "$gateTimestamp "
                    )
                    continue
                }

                // Clamp so that no point from an unanalyzed trip or a partial trip is uploaded.
                // firstUnanalyzedTripTimestamp and firstWaypointTimestampOfPartialTrip are
                // Long.MAX_VALUE when there are no such trips.
                val uploadUptoTimestamp = gateTimestamp
                    .coerceAtMost(firstUnanalyzedTripTimestamp - 1)
                    .coerceAtMost(firstWaypointTimestampOfPartialTrip - 1)

                // Clamp example: gate 9000, first unanalyzed trip at 7000 and no partial trip give
                // uploadUptoTimestamp 6999. This branch walks the analyzed trips in order,
                // starting at this type's watermark + 1.
                if (forceUploadNewDataOnly) {

                    GallevoLogger.debugTagged(
                        "SensorDataUploader", "uploadSensorDataThroughSQS",
                        "Uploading data excluding the already uploaded data points: $zdrDataType"
                    )

                    val uploadDataInBatch = mutableListOf<DataPoint>()
                    val uploadStartTimestamp =
                        snapshot.getUploadWatermark(zdrDataType) + 1
                    var tripUploadStartTimestamp = uploadStartTimestamp
                    var uploadFailed = false
                    tripLoop@ for (trip in analyzedTrips) {
                        val tripTimestamp = trip.timestamp

                        // Stop at the first trip that starts after the upload limit
                        if (tripTimestamp > uploadUptoTimestamp) {
                            break
                        }

                        // A trip that started before the current start point is skipped, even if
                        // it ends after that point.
                        if (tripTimestamp < tripUploadStartTimestamp) {
                            continue
                        }

                        // Upload the trips
                        val tripUploadEndTimestamp =
                            when (trip.isSensorDataUploaded) {
                                // For a trip already flagged as uploaded, the end is one before
                                // the trip's start. Only points between the current start and the
                                // trip itself are fetched, not the trip's own points.
                                true -> tripTimestamp - 1
                                else -> trip.timestampEnd
                            }
                        // Points build up across trips in uploadDataInBatch, so one batch can span
                        // several trips. When fewer than 10000 are held, the loop moves on to the
                        // next trip, starting past this trip's end. Once 10000 or more are held,
                        // the whole batch is sent, so 6000 held plus 7000 fetched go out as one
                        // batch of 13000. Fetching then resumes one past the last point sent.
                        while (true) {
                            val dataPoints: List<DataPoint> = uploadDataFetcher.fetchItems(
                                zdrDataType, tripUploadStartTimestamp, tripUploadEndTimestamp,
                                10000
                            )
                            uploadDataInBatch.addAll(dataPoints)

                            val uploadBatchSize = 10000
                            if (uploadDataInBatch.size < uploadBatchSize) {
                                // The remaining trip data is less than the batch size, continue adding trip
                                // data till the batch size is reached
                                tripUploadStartTimestamp = trip.timestampEnd + 1
                                continue@tripLoop
                            }
                            val uploadSuccess = uploadBatch(
                                uploadDataInBatch, zdrDataType, coroutineJob
                            )
                            // A failed batch stops this type for this run. Its watermark stays
                            // where the last successful batch left it, and the trailing fetch is
                            // skipped.
                            if (!uploadSuccess) {
                                uploadFailed = true
                                break@tripLoop
                            }
                            val lastDataPointTimestamp =
                                uploadDataInBatch.last().getTimestamp()
                            uploadDataInBatch.clear()
                            tripUploadStartTimestamp = 1 + lastDataPointTimestamp
                        }
                    }

                    // Upload the remaining data after the trips, up to uploadUptoTimestamp
                    if (!uploadFailed) {
                        // Continues from the current start point up to uploadUptoTimestamp. The
                        // batch may still hold leftover points from the last trips.
                        while (true) {
                            val dataPoints: MutableList<DataPoint> =
                                uploadDataFetcher.fetchItems(
                                    zdrDataType, tripUploadStartTimestamp, uploadUptoTimestamp,
                                    10000
                                ) as MutableList<DataPoint>
                            uploadDataInBatch.addAll(dataPoints)

                            if (uploadDataInBatch.size >= 10000) {
                                val uploadSuccess = uploadBatch(
                                    uploadDataInBatch, zdrDataType, coroutineJob
                                )
                                if (uploadSuccess) {
                                    val lastDataPointTimestamp =
                                        uploadDataInBatch.last().getTimestamp()
                                    uploadDataInBatch.clear()
                                    tripUploadStartTimestamp = 1 + lastDataPointTimestamp
                                    continue
                                }
                                break
                            }

                            // When nothing is left to send, the watermark jumps straight to
                            // uploadUptoTimestamp so the next run starts after it, and the saved
                            // max timestamp is kept. Otherwise the leftover partial batch gets one
                            // uploadBatch call.
                            if (uploadDataInBatch.isEmpty()) {
                                GallevoLogger.debugTagged(
                                    "SensorDataUploader",
                                    "uploadDataExcludingAlreadyUploadedPoints",
                                    "No $zdrDataType data found. Skipping SQS upload."
                                )
                                updateAndSaveSnapshot(
                                    zdrDataType,
                                    uploadUptoTimestamp,
                                    snapshot.getMaxSavedTimestamp(zdrDataType)
                                )
                            } else {
                                uploadBatch(uploadDataInBatch, zdrDataType, coroutineJob)
                            }
                            break
                        }
                    }
                } else {
                    GallevoLogger.debugTagged(
                        "SensorDataUploader", "uploadSensorDataThroughSQS",
                        "Uploading data including all the trips: $zdrDataType"
                    )

                    // Ignores trip boundaries and fetches every point from the watermark + 1 up to
                    // the limit, using the same batch rules as the trailing loop above.
                    val uploadDataInBatch = mutableListOf<DataPoint>()
                    var dataPointsTimestamp =
                        snapshot.getUploadWatermark(zdrDataType) + 1

                    while (true) {
                        val dataPoints: MutableList<DataPoint> = uploadDataFetcher
                            .fetchItems(
                                zdrDataType, dataPointsTimestamp, uploadUptoTimestamp,
                                10000
                            ) as MutableList<DataPoint>
                        uploadDataInBatch.addAll(dataPoints)

                        if (uploadDataInBatch.size >= 10000) {
                            val uploadSuccess = uploadBatch(
                                uploadDataInBatch, zdrDataType, coroutineJob
                            )
                            if (uploadSuccess) {
                                // The next fetch starts one past the last point sent, so no point
                                // is sent twice.
                                dataPointsTimestamp =
                                    uploadDataInBatch.last().getTimestamp() + 1
                                uploadDataInBatch.clear()
                                continue
                            }
                            break
                        }

                        if (uploadDataInBatch.isEmpty()) {
                            GallevoLogger.debugTagged(
                                "SensorDataUploader",
                                "uploadDataIncludingAllTrips",
                                "No $zdrDataType data found. Skipping SQS upload."
                            )
                            updateAndSaveSnapshot(
                                zdrDataType,
                                uploadUptoTimestamp,
                                snapshot.getMaxSavedTimestamp(zdrDataType)
                            )
                        } else {
                            uploadBatch(uploadDataInBatch, zdrDataType, coroutineJob)
                        }
                        break
                    }
                }
            }
        } else {
            GallevoLogger.debugTagged(
                "SensorDataUploader", "uploadSensorDataThroughSQS",
                "Failed to create an SQS uploader object."
            )
        }
        // This is recomputed after the uploads, so it reflects watermarks advanced in this run.
        // The flagging runs even when there is no uploader or an upload failed, and the method
        // returns SUCCESS whenever it gets past the cancellation check. The flag later decides the
        // end of each trip's fetch range.
        val minWatermark = getMinUploadWatermark()
        // Mark all trips that ended before the minimum upload watermark as uploaded
        dataStore.getDataPoints(Trip::class.java, 0,
            Clock.currentTimeMillis(), -1).forEach {
            if (!it.isSensorDataUploaded && it.timestampEnd < minWatermark) {
                it.isSensorDataUploaded = true
                dataStore.save(it)
            }
        }
        return GallevoWorker.WorkerResult.SUCCESS
    }

    /**
     * Saves and flushes the snapshot after every successful batch. A later failure therefore
     * leaves the watermark at the last batch that went through.
     */
    private fun updateAndSaveSnapshot(
        zdrDataType: DataType,
        newUploadWatermark:  Long,
        newTimestamp:  Long
    ) {
        snapshot.setMaxSavedTimestamp(zdrDataType, newTimestamp)
        snapshot.setUploadWatermark(zdrDataType, newUploadWatermark)
        snapshot.timestamp = Clock.currentTimeMillis()
        dataStore.save(snapshot)
        dataStore.flush(true)

        GallevoLogger.debugTagged(
            "SensorDataUploader", "updateAndSaveSnapshot",
            "Updated $zdrDataType watermark: $newUploadWatermark"
        )
    }

    /**
     * Reports one upload attempt through a local broadcast with action "network_event". Whether
     * the network is unmetered is read when the event is built, after the attempt has finished.
     */
    private fun broadcastNetworkEvent(
        duration: Long,
        numBytes: Long,
        success: Boolean
    ) {
        val driveSegment = DriveSegment(
            "sensorUploadSqs",
            success,
            NetworkUtil.isUnmetered(context),
            numBytes,
            duration
        )
        val intent = Intent()
        intent.action = "network_event"
        intent.putExtra("network_event", driveSegment)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
