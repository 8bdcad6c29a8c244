/*
 * Uploads each trip summary joined with the GPS, motion and distracted-driving phone-state points
 * recorded between its start and end, one HTTP request per trip. upload() checks the job and
 * config, gets an upper time bound and fetches up to 100 summaries past the stored watermarks.
 * uploadTripSummarySensorJoinDataToServer then filters, joins, encodes, wraps and posts each
 * summary in turn. The shared ClientSnapshot's sensor-join watermark is advanced and saved after
 * every trip that is sent, dropped for length or size, or answered by the server, so the next run
 * starts after it. Each such outcome also queues a debug record, and every network call broadcasts
 * a local network_event.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import android.util.Base64
import com.microsoft.thrifty.protocol.BinaryProtocol
import com.microsoft.thrifty.transport.BufferTransport
import com.gallevo.sdk.data.ClientSnapshot
import com.gallevo.sdk.data.DistractedDrivingPhoneState
import com.gallevo.sdk.data.HighFreqGps
import com.gallevo.sdk.data.Motion
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.data.TripSummary
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.services.GallevoWorker
import kotlinx.coroutines.Job
import okhttp3.Headers
import okio.Buffer
import okio.ByteString
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * Works on the snapshot, dataStore, context and coroutineJob passed to ComponentBase; the snapshot
 * is changed in place and persisted through dataStore.
 */
class TripSummarySensorJoinUploader(
    context: Context,
    dataStore: DataStore,
    snapshot: ClientSnapshot,
    coroutineJob: Job
) : ComponentBase(context, dataStore, snapshot, coroutineJob) {
    /**
     * Its output size is what the 6291456-byte limit checks and what the success record and
     * network stats report.
     */
    private val encoder = DataPointsEncoder()

    /**
     * Stamps the snapshot with the current time and the new watermark, saves it and flushes.
     * upload() fetches from one past the later watermark, so each call here takes that trip out of
     * future batches.
     */
    private fun updateTripSummarySensorJoinWatermark(tripSummarySensorJoinWatermark: Long) {
        snapshot.timestamp = Clock.currentTimeMillis()
        snapshot.tripSummarySensorJoinWatermark = tripSummarySensorJoinWatermark
        GallevoLogger.debug(TAG, "updateTripSummarySensorJoinWatermark", "Updated trip sensor join watermark: ${snapshot.tripSummarySensorJoinWatermark}")
        dataStore.save(snapshot)
        dataStore.flush(true)
    }

    /**
     * Reads the three list sizes without null checks; it is only reached after joinSensorData has
     * set all three lists.
     */
    private fun createResponseErrorJson(tripSummary: TripSummary, dataSize: Int, error: Int) =JSONObject().also { json ->
        json.put("error", error)
        json.put("numGPSPoints", tripSummary.gpsList.size)
        json.put("numMotionPoints", tripSummary.motionList.size)
        json.put("numOfDdpsPoints", tripSummary.distractedDrivingPhoneStateList.size)
        json.put("dataSize", dataSize)
        json.put("tripTimestamp", tripSummary.trip.timestamp)
    }

    /**
     * Numeric codes written as droppedPacketReason in the drop debug record.
     */
    enum class DropReason(val value: Int) {TRIP_LONGER_THAN_THRESHOLD(0), PACKET_SIZE_BIGGER_THAN_THRESHOLD(1)}


    /**
     * Uploads trip summaries joined with their sensor data.
     */
    fun upload(): GallevoWorker.WorkerResult {
        GallevoLogger.debug(TAG, "upload", "Starting upload for trip summary sensor join")
        // A cancelled job ends the run as FAILURE before any config is read.
        with (coroutineJob) { if (isCancelled) {
            GallevoLogger.debug(TAG, "upload", "Coroutine job cancelled, not running $TAG")
            return GallevoWorker.WorkerResult.FAILURE
        } }
        // The config, its upload section and the enabled-type list must all be present, or the !!
        // throws. A missing TripSummary entry is reported as SUCCESS.
        val config = GallevoSharedPreferences.getInstance(context).getSdkConfig()!!
        val uploadConfig = config.upload!!
        val dataTypeUploadConfig = uploadConfig.enabledTypesUploadConfig!!.firstOrNull { it.dataType == DataType.TripSummary }
        if (dataTypeUploadConfig == null){
            GallevoLogger.debug(TAG, "upload", "No dataTypeUploadConfig corresponding to TripSummary was found in the config.")
            return GallevoWorker.WorkerResult.SUCCESS
        }
        val deviceState = DeviceState.capture(context, uploadConfig)
        val uploadUptoTimestamp = TripReplayGate.computeReplayStart(dataTypeUploadConfig, deviceState)

        // The upper bound comes from TripReplayGate using the type's config and the captured
        // device state. Zero or a negative value means there is no window and is reported as
        // FAILURE.
        if (uploadUptoTimestamp <= 0L) {
            GallevoLogger.debug(
                TAG,
                "upload",
                "No trip summary sensor join data to upload, uploadUptoTimestamp: $uploadUptoTimestamp "
            )
            return GallevoWorker.WorkerResult.FAILURE
        }

        // Starts one past whichever watermark is later. Example: sensor-join watermark 5000 and
        // trip watermark 7000 give a start of 7001, so nothing already covered by either is
        // fetched again.
        val startTimestamp = (snapshot.tripSummarySensorJoinWatermark.coerceAtLeast(snapshot.tripWatermark)) + 1
        // At most 100 summaries are handled per run. The cast assumes the fetcher returns
        // TripSummary items for DataType.TripSummary.
        @Suppress("UNCHECKED_CAST")
        val tripSummaries = TripDataFetcher(dataStore, config).fetchItems(
            DataType.TripSummary,
            startTimestamp,
            uploadUptoTimestamp,
            100
        ) as List<TripSummary>
        if (tripSummaries.isEmpty()) {
            GallevoLogger.debug(
                TAG,
                "upload",
                "No trip summary data found. Skipping trip summary sensor join upload."
            )
            return GallevoWorker.WorkerResult.SUCCESS
        }

        // null (job cancelled inside the loop) becomes FAILURE. Both false, where a server error
        // stopped the loop, and true become SUCCESS.
        val uploadSuccessInfo = uploadTripSummarySensorJoinDataToServer(tripSummaries)
        return when (uploadSuccessInfo) {
            null -> GallevoWorker.WorkerResult.FAILURE
            else -> GallevoWorker.WorkerResult.SUCCESS
        }
    }

    /**
     * Returns null when the job was cancelled, false when a server failure stopped the upload, true otherwise.
     */
    private fun uploadTripSummarySensorJoinDataToServer(unUploadTripSummaries: List<TripSummary>): Boolean? {
        var totalBytesUploaded = 0
        var numTripsUploaded = 0

        // Trips are handled in list order, and the watermark moves with each one, so a stop midway
        // keeps the progress made so far.
        for (tripSummary in unUploadTripSummaries) {
            if (coroutineJob.isCancelled) {
                GallevoLogger.debug(
                    TAG,
                    "uploadTripSummarySensorJoinDataToServer",
                    "Coroutine job cancelled, not running $TAG"
                )
                return null
            }

            // null covers trips already uploaded, longer than the time limit, or with oversized
            // packets; none of these makes a network call.
            val encodedSensorJoinData = getEncodedTripSummaryIfWithinThreshold(tripSummary) ?: continue

            val encodedPayload = prepareEncodedDataPayload(encodedTripSummary = encodedSensorJoinData)

            // An empty payload is skipped without moving the watermark.
            if (encodedPayload.isEmpty()) {
                GallevoLogger.debug(
                    TAG,
                    "uploadTripSummarySensorJoinDataToServer",
                    "The prepared payload is empty. Skipping the trip summary packet: ${tripSummary.trip.timestamp}"
                )
                continue
            }

            // null means either the job was cancelled just before sending or one of the listed
            // server error codes came back; both end the batch with false. false means an unknown
            // status: that trip is skipped and the loop goes on.
            val isUploadSuccessful = uploadPayloadToServer(tripSummary, encodedPayload, encodedSensorJoinData)
            if (isUploadSuccessful == null) {
                return false
            } else {
                if (isUploadSuccessful) {
                    // Counts the encoded summary bytes, not the Base64 payload length.
                    totalBytesUploaded += encodedSensorJoinData.size
                    numTripsUploaded += 1
                }
            }
        }

        // Zero bytes also covers a batch in which every trip was skipped, not only failed uploads.
        if (totalBytesUploaded > 0) {
            GallevoLogger.debug(
                TAG,
                "uploadTripSummarySensorJoinDataToServer",
                "Successfully uploaded trip summary sensor data. " +
                        "$numTripsUploaded/${unUploadTripSummaries.size} points, " +
                        "$totalBytesUploaded bytes," +
                        " till ${snapshot.tripSummarySensorJoinWatermark}"
            )
        } else {
            GallevoLogger.debug(TAG,
                "uploadTripSummarySensorJoinDataToServer",
                "Failed to upload trip summary sensor join data."
            )
        }
        // Reached even when nothing was uploaded.
        return true
    }

    /**
     * Returning false also has side effects: the watermark moves past the trip and a drop record
     * is queued, so an over-long trip is never retried.
     */
    private fun shouldUploadThroughTripSummarySensorJoin(tripSummary: TripSummary): Boolean {
        val trip = tripSummary.trip
        // Trips longer than 4 hours are not uploaded with their sensor data.
        if (trip.timestampEnd - trip.timestamp > 14400000L) {
            GallevoLogger.debug(
                TAG,
                "shouldUploadThroughTripSummarySensorJoin",
                "Trip with ${trip.timestamp} is greater than 4 hrs. Skipping its sensor join data upload."
            )
            updateTripSummarySensorJoinWatermark(tripSummarySensorJoinWatermark = trip.tripEndTimestampForUploads())
            sendDebugData(tripSummary, createDroppedPacketJson(tripSummary, 0, DropReason.TRIP_LONGER_THAN_THRESHOLD.value), "TripSummarySensorJoinUploaderPacketDrop")
            return false
        }
        return true
    }

    /**
     * Fills the three sensor lists on this summary in place with points from dataStore between the
     * trip's start and end timestamps, passing -1 as the last argument, and flags the summary as
     * carrying sensor data. An empty result is only logged; the summary is still encoded with that
     * list empty.
     */
    private fun TripSummary.joinSensorData() {
        val tripStart = trip.timestamp
        val tripEnd = trip.timestampEnd
        isSensorDataIncluded = true

        val ddpsList = dataStore.getDataPoints(DistractedDrivingPhoneState::class.java, tripStart, tripEnd, -1)
        distractedDrivingPhoneStateList = ddpsList
        if (ddpsList.isEmpty()) {
            GallevoLogger.debug(TAG, "joinSensorData", "Could not find DDPS data for trip with timestamp $tripStart")
        }

        val gpsPoints = dataStore.getDataPoints(HighFreqGps::class.java, tripStart, tripEnd, -1)
        gpsList = gpsPoints
        if (gpsPoints.isEmpty()) {
            GallevoLogger.debug(TAG, "joinSensorData", "Could not find GPS data for trip with timestamp $tripStart")
        }

        val motionPoints = dataStore.getDataPoints(Motion::class.java, tripStart, tripEnd, -1)
        motionList = motionPoints
        if (motionPoints.isEmpty()) {
            GallevoLogger.debug(TAG, "joinSensorData", "Could not find Motion data for trip with timestamp $tripStart")
        }
    }

    /**
     * Returns the encoded summary ready for wrapping, or null when the trip must not be sent. The
     * checks run in order: already uploaded, then length, then encoded size, since the size is
     * only known after the sensor lists are joined and encoded.
     */
    private fun getEncodedTripSummaryIfWithinThreshold(tripSummary: TripSummary): ByteArray? {

        // Already-uploaded trips return null without touching the watermark.
        if (tripSummary.trip.isSensorDataUploaded) {
            GallevoLogger.debug(
                TAG,
                "shouldUploadThroughTripSummarySensorJoin",
                "Sensor data is already uploaded for trip ${tripSummary.trip.timestamp}"
            )
            return null
        }

        val shouldUpload = shouldUploadThroughTripSummarySensorJoin(tripSummary)
        if (shouldUpload) {
            tripSummary.let {
                it.joinSensorData()
                val encodedData = encoder.encodeDataPoints(listOf(it))
                // Packets above this byte count are dropped for good: the watermark moves past the
                // trip, and the drop record carries the actual encoded size.
                if (encodedData.size > 6291456) {
                    GallevoLogger.debug(
                        TAG,
                        "getEncodedTripSummaryIfWithinThreshold", "Sensor join packet created for trip ${tripSummary.trip.timestamp} is greater than 6291456. Skipping sensor join upload for it."
                    )
                    updateTripSummarySensorJoinWatermark(tripSummarySensorJoinWatermark = tripSummary.trip.tripEndTimestampForUploads())
                    sendDebugData(tripSummary, createDroppedPacketJson(tripSummary, encodedData.size, DropReason.PACKET_SIZE_BIGGER_THAN_THRESHOLD.value), "TripSummarySensorJoinUploaderPacketDrop")
                    return null
                }
                return encodedData
            }
        }
        // Reached only when the length check rejected the trip.
        return null
    }

    /**
     * Treats null or empty lists as 0, because the length check can drop a trip before
     * joinSensorData has filled them.
     */
    private fun createDroppedPacketJson(tripSummary: TripSummary, dataSize: Int, droppedPacketReason: Int) =JSONObject().also { json ->
        json.put("droppedPacketReason", droppedPacketReason)
        json.put("numGPSPoints", if (tripSummary.gpsList.isNullOrEmpty()) 0 else tripSummary.gpsList.size)
        json.put("numMotionPoints", if (tripSummary.motionList.isNullOrEmpty()) 0 else tripSummary.motionList.size)
        json.put("numOfDdpsPoints", if (tripSummary.distractedDrivingPhoneStateList.isNullOrEmpty()) 0 else tripSummary.distractedDrivingPhoneStateList.size)
        json.put("dataSize", dataSize)
        json.put("tripTimestamp", tripSummary.trip.timestamp)
    }

    // The later of the trip end and the trip end decision time.
    private fun Trip.tripEndTimestampForUploads(): Long =
        timestampEnd.coerceAtLeast(tripEndDecisionTimestamp)


    /**
     * Wraps the encoded summary in a version-3 DataRecord of type TripSummary for the android
     * client, with driver, application and user ids from shared preferences. The record is written
     * with Thrift's binary protocol into an in-memory buffer and returned as single-line Base64.
     */
    private fun prepareEncodedDataPayload(encodedTripSummary: ByteArray): String {
        return Buffer().use { byteStream ->
            BufferTransport(byteStream).use { transport ->
                val gallevoShardPref = GallevoSharedPreferences.getInstance(context)
                val protocol = BinaryProtocol(transport)
                DataRecord.DataBuilder()
                    .setVersionId(3)
                    .setDataType(DataType.TripSummary)
                    .setDriverId(gallevoShardPref.getDriverId())
                    .setPayload(ByteString.of(*encodedTripSummary))
                    .setClientType(DevicePlatform.android)
                    .setApplicationId(gallevoShardPref.getSdkConfigKey())
                    .setUserId(gallevoShardPref.getGallevoConfiguration()!!.getDriverId())
                    .build()
                    .write(protocol)
                // Takes everything the record wrote into the buffer.
                val payload = byteStream.readByteArray()
                Base64.encodeToString(payload, Base64.NO_WRAP)
            }
        }
    }


    /**
     * Posts one payload and maps the status: 200, 201 or 204 give true after the trip is marked
     * uploaded; 500, 400, 401, 403 or 503 give null; any other status gives false. All three
     * branches move the watermark past the trip, so later runs do not fetch it again.
     */
    private fun uploadPayloadToServer(tripSummary: TripSummary, encodedPayload: String, encodedTripSummary: ByteArray): Boolean? {
        val myApiKeyHeader = "Content-Type"
        val myApiKey = "application/octet-stream"
        // The configuration's sdkKey is passed to the upload call; the !! throws if no
        // configuration is stored.
        val senorData = GallevoSharedPreferences.getInstance(context).getGallevoConfiguration()!!.sdkKey
        // The timer starts before the cancel check and logging, so the measured time includes
        // them.
        val networkStartTime = Clock.currentTimeMillis()
        val headers = Headers.headersOf(myApiKeyHeader, myApiKey)

        // Cancellation is checked again just before the network call; null here makes the caller
        // stop the batch.
        if (coroutineJob.isCancelled) {
            GallevoLogger.debug(
                TAG,
                "uploadPayloadToServer",
                "Coroutine job cancelled, not running $TAG"
            )
            return null
        }
        GallevoLogger.debug(
            TAG,
            "uploadPayloadToServer",
            "Uploading trip summary join packet for trip with timestamp: ${tripSummary.trip.timestamp}"
        )

        val httpUploadResult = HttpClient.uploadTripSummary(context, encodedPayload, senorData, headers)
        val timeTookToUpload = Clock.currentTimeMillis() - networkStartTime
        val statusCode = httpUploadResult.statusCode
        when (statusCode) {
            HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_NO_CONTENT -> {
                // The flag is saved on the trip, so if a later fetch returns it again,
                // getEncodedTripSummaryIfWithinThreshold skips it.
                tripSummary.trip.isSensorDataUploaded = true
                dataStore.save(tripSummary.trip)
                updateTripSummarySensorJoinWatermark(tripSummarySensorJoinWatermark = tripSummary.trip.tripEndTimestampForUploads())
                sendDebugData(tripSummary, createSuccessJson(tripSummary, encodedTripSummary), "TripSummarySensorJoinUploaderSuccess")
                // Network stats report the encoded summary size, not the Base64 length.
                notifyNetworkEvent(timeTookToUpload, encodedTripSummary.size.toLong(), isSuccess = true)
                return true
            }
            // These codes stop the remaining trips in this batch, though the current trip is still
            // passed by the watermark.
            HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_BAD_REQUEST, HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_UNAVAILABLE ->{
                GallevoLogger.debug(
                    TAG,
                    "handleFailureResponseFromServer",
                    "Failed to upload trip summary sensor join packet: " +
                            "${tripSummary.timestamp} due to error code: " +
                            "${httpUploadResult.statusCode}. Skipping upload for all packets."
                )
                updateTripSummarySensorJoinWatermark(tripSummarySensorJoinWatermark = tripSummary.trip.tripEndTimestampForUploads())
                sendDebugData(tripSummary, createResponseErrorJson(tripSummary, encodedTripSummary.size, httpUploadResult.statusCode), "TripSummarySensorJoinUploaderFailure")
                notifyNetworkEvent(timeTookToUpload, encodedTripSummary.size.toLong(), isSuccess = false)
                return null
            }
            else -> {
                // Any other status, for example 404, lands here: only this trip is skipped, and
                // the loop continues.
                GallevoLogger.debug(
                    TAG,
                    "handleUnknownResponseFromServer",
                    "Unknown response ${httpUploadResult.statusCode} received from server. Skipping sensor join packet for trip ${tripSummary.trip.timestamp}"
                )
                updateTripSummarySensorJoinWatermark(tripSummarySensorJoinWatermark = tripSummary.trip.tripEndTimestampForUploads())
                sendDebugData(tripSummary, createResponseErrorJson(tripSummary, encodedTripSummary.size, httpUploadResult.statusCode), "TripSummarySensorJoinUploaderFailure")
                notifyNetworkEvent(timeTookToUpload, encodedTripSummary.size.toLong(), isSuccess = false)
                return false
            }

        }
    }

    /**
     * Debug record for a 200, 201 or 204 response; joinSensorData has set the lists by this point.
     */
    private fun createSuccessJson(tripSummary: TripSummary, encodedTripSummary: ByteArray) =JSONObject().also { json ->
        json.put("numGPSPoints", tripSummary.gpsList.size)
        json.put("numMotionPoints", tripSummary.motionList.size)
        json.put("numOfDdpsPoints", tripSummary.distractedDrivingPhoneStateList.size)
        json.put("dataSize", encodedTripSummary.size)
        json.put("tripTimestamp", tripSummary.trip.timestamp)
    }

    /**
     * Builds the base debug JSON with the current time, adds the trip timestamp and subType, and
     * enqueues it with the detail JSON on the trip manager under PGRUploadDebugData. The !! throws
     * if getInstance returns null.
     */
    private fun sendDebugData(tripSummary: TripSummary, debugDataJson: JSONObject, subType: String) {
        val debugData = DebugDataBuilder.buildBaseJson(
            GallevoSharedPreferences.getInstance(context),
            Clock.currentTimeMillis()
        ).also {
            it.put("tripTimestamp", tripSummary.trip.timestamp)
            it.put("subType", subType)
        }
        val analyticsHub = GallevoImpl2.getInstance(context)!!
        val tripManager = analyticsHub.tripManager
        tripManager.enqueueRecord("PGRUploadDebugData", debugData, debugDataJson)
    }

    private fun notifyNetworkEvent(networkTime: Long, dataSize: Long, isSuccess: Boolean) {
        // Arguments in order: label, success flag, whether the network is unmetered, byte count
        // and elapsed milliseconds.
        val networkEvent = DriveSegment("tripSummarySensorJoin", isSuccess, NetworkUtil.isUnmetered(context), dataSize, networkTime)
        val intent = Intent()
        intent.action = "network_event"
        intent.putExtra("network_event", networkEvent)
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // the network_event action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    private companion object {
        const val TAG = "TripSummarySensorJoinUploader"
    }
}
