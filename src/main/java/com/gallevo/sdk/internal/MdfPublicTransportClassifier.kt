/*
 * Classifies a trip by asking a server and reports at most one result through the callback given
 * to classify. classify first checks the stored classification row: a stored trip type is reported
 * at once, and a stored request id resumes polling. Otherwise createClassificationRequest posts
 * the trip's GPS points as gzip-compressed, Base64-encoded JSON. handleApiResponse turns a 200
 * into the final result, a 202 into a delayed poll on a daemon timer, and any other code into an
 * error status with the Drive type. A second timer ends the attempt when the job is cancelled or
 * 25 seconds pass, and emitResult sets the lock-guarded resultEmitted flag that stops later polls.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.util.Base64
import com.gallevo.sdk.data.DetectorInfo
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.Trip
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Timer
import java.util.TimerTask
import java.util.zip.GZIPOutputStream
import com.gallevo.sdk.internal.GallevoLogger.debug
import com.gallevo.sdk.internal.GallevoLogger.info

/**
 * sdckDataStore supplies the trip's GPS points, and tripClassificationDataStore keeps the request
 * id and trip type per driver and trip start, which lets a later classify skip the POST.
 */
internal class MdfPublicTransportClassifier(private val context: Context,
                                            private val driverId: String,
                                            private val sdckDataStore: DataStore,
                                            private val tripClassificationDataStore: TripClassifierStore)
    : TripClassifier {
    private val moduleTag = "MdfPublicTransport"
    /**
     * Set by classify before any timer starts; emitResult reads both, so classify must run before
     * anything can emit.
     */
    private lateinit var trip: Trip
    private lateinit var tripClassifierCallback: TripClassifier.ResultCallback
    private var pollTimer: Timer? = null
    private var timeoutTimer: Timer? = null
    /**
     * Read by TimeoutTask on its timer thread and reused as the DetectorInfo start time.
     */
    private var startTimeMillis: Long = 0
    private var resultEmitted: Boolean = false
    private val lock = Object()
    /**
     * Set only when a POST is built, so results from a stored type or a resumed poll carry null.
     */
    private var detectorInfo: DetectorInfo? = null

    /**
     * Runs every second from classify, and a cancelled job wins over the timeout; for a start at
     * 10000 ms, the first tick after 35000 ms emits TIMEOUT, which also cancels this timer.
     */
    class TimeoutTask(private val job: Job, private val classifier: MdfPublicTransportClassifier) : TimerTask() {
        override fun run() {
            when {
                job.isCancelled -> classifier.emitWithDefaultType(TripClassifier.ClassificationResult.ResultStatus.CANCELLED)
                Clock.currentTimeMillis() - classifier.startTimeMillis > 25 * 1000 ->
                    classifier.emitWithDefaultType(TripClassifier.ClassificationResult.ResultStatus.TIMEOUT)
            }
        }
    }

    /**
     * The timeout timer starts with zero delay before the store lookup, so its first tick can run
     * alongside the rest of this method; the POST path waits for its HTTP responses on the calling
     * thread.
     */
    override fun classify(trip: Trip, coroutineJob: Job, callback: TripClassifier.ResultCallback) {
        this.trip = trip
        tripClassifierCallback = callback
        startTimeMillis = Clock.currentTimeMillis()
        timeoutTimer = Timer("${moduleTag}_TimeoutTimer", true)
        timeoutTimer!!.scheduleAtFixedRate(TimeoutTask(coroutineJob, this), 0, 1000)
        val row = TripClassificationRow.create(driverId, trip.timestamp)

        tripClassificationDataStore.findTrip(row).let {
            // Any stored type other than -2 is a finished classification and is reported as OK
            // without network.
            if (it.ptcTripType != DETECTOR_NOT_EVALUATED_TRIP_TYPE_VALUE) {
                emitResult(TripClassifier.ClassificationResult.ResultStatus.OK, it.ptcTripType)
                return
            }

            // A request id without a type means the server accepted the trip earlier, so polling
            // resumes with no delay.
            if (it.ptcRequestId != "") {
                schedulePoll(it.ptcRequestId, 0.0)
                return
            }
        }
        createClassificationRequest()
    }

    /**
     * Drive is the fallback type for every status other than OK.
     */
    private fun emitWithDefaultType(status: TripClassifier.ClassificationResult.ResultStatus) {
        emitResult(status, TripType.Drive.value)
    }

    class GpsPayloadEncoder {
        private fun toJsonArray(gpsPoints: ArrayList<GPS>): String {
            return JSONArray().apply {
                gpsPoints.forEach {
                    // Points that cannot be written as JSON are skipped.
                    val gpsJson = try {
                        // org.json rejects NaN and infinite doubles, so a point with, for example,
                        // a NaN altitude lands in the catch and is dropped.
                        JSONObject().apply {
                            put("timestamp", it.timestamp)
                            put("latitude", it.latitude)
                            put("longitude", it.longitude)
                            put("altitude", it.altitude)
                            put("horizontalAccuracy", it.horizontalAccuracy)
                            put("verticalAccuracy", it.verticalAccuracy)
                            put("rawSpeed", it.rawSpeed)
                            put("heading", it.heading)
                            put("course", it.course)
                        }
                    } catch (e: JSONException) {
                        null
                    }
                    if (gpsJson != null) {
                        put(gpsJson)
                    }
                }
            }.toString()
        }

        /**
         * An IOException yields null, which createClassificationRequest reports as CLIENT_ERROR.
         */
        fun encodeGzipBase64(gpsPoints: ArrayList<GPS>): String? {
            try {
                val jsonStr = toJsonArray(gpsPoints)
                val jsonBytes = jsonStr.toByteArray(Charsets.UTF_8)

                val outStream = ByteArrayOutputStream()
                val gzipOutStream: OutputStream = GZIPOutputStream(outStream)
                gzipOutStream.write(jsonBytes)
                // Closing writes the remaining compressed data and the gzip trailer; reading
                // outStream before this would give a truncated stream.
                gzipOutStream.close()

                return Base64.encodeToString(outStream.toByteArray(), Base64.NO_WRAP)
            } catch (e: IOException) {
                return null
            }
        }
    }

    /**
     * Uses the same lock as emitResult so timer threads see the flag set by another thread.
     */
    private fun hasCompletedClassification() : Boolean {
        synchronized(lock) {
            return resultEmitted
        }
    }

    private fun createClassificationRequest() {
        val gpsPoints = sdckDataStore.getDataPoints(GPS::class.java,
            trip.timestamp,
            trip.timestampEnd,
            3600,
            DataStore.SortOrder.DESC
        )
        val payload = if (gpsPoints.isNotEmpty()) {
            // The query returns points in DESC order, and reversing gives the payload the opposite
            // order.
            gpsPoints.reverse()
            val gzipBase64GpsPoints = GpsPayloadEncoder().encodeGzipBase64(gpsPoints)
            if (gzipBase64GpsPoints != null) {
                JSONObject().apply {
                    put("driver_id", driverId)
                    put("timestamp", trip.timestamp)
                    put("timestamp_end", trip.timestampEnd)
                    put("gps_points", gzipBase64GpsPoints)
                }.toString()
            } else {
                null
            }
        } else {
            null
        }
        // Reached when the trip has no GPS points or encoding failed; no request is sent.
        if (payload == null) {
            "Unable to create HTTP post payload".logD("createClassificationRequest")
            emitWithDefaultType(TripClassifier.ClassificationResult.ResultStatus.CLIENT_ERROR)
            return
        }

        // Set before sending, so every result from here on, errors included, carries this
        // DetectorInfo.
        detectorInfo = DetectorInfo(
            "public_transport_v1",
            startTimeMillis,
            true
        ).apply {
            modelEnvironment = OriginType.Server
        }

        // A request that ends with status -1 is sent once more.
        var httpResponse: HttpResponse
        var retries = 0
        // At most two sends; if both return -1, parseHttpResponse keeps -1 and handleApiResponse
        // falls into its else branch, giving SERVER_ERROR.
        do {
            httpResponse = sendPostRequest(payload)
            retries++
        } while (httpResponse.statusCode == -1 && retries < 2)

        // Null only when a body is present but is not valid JSON.
        val apiResponse = parseHttpResponse(httpResponse) ?: run {
            emitWithDefaultType(TripClassifier.ClassificationResult.ResultStatus.SERVER_ERROR)
            return
        }

        // Both codes are stored: a 202 without trip_type stores -2 with the request id, so a later
        // classify resumes polling instead of posting again.
        if (apiResponse.statusCode == 200 || apiResponse.statusCode == 202) {
            val row = TripClassificationRow.create(driverId, trip.timestamp)
            // The row returned by findTrip is changed in place and then saved.
            tripClassificationDataStore.findTrip(row).apply {
                ptcRequestId = apiResponse.requestId
                ptcTripType = apiResponse.tripType
                tripClassificationDataStore.saveTrip(this)
            }
        }
        handleApiResponse(apiResponse)
    }

    /**
     * Runs on the poll timer's thread; the GET names both the request id and the driver.
     */
    private fun pollClassification(ptcRequestId: String) {
        val endpoint = "/modefi/v1/trip_classifications/$ptcRequestId?driver_id=$driverId"

        // A request that ends with status -1 is sent once more.
        var retries = 0
        var httpResponse: HttpResponse
        do {
            httpResponse = sendGetRequest(endpoint)
            retries++
        } while (httpResponse.statusCode == -1 && retries < 2)

        val apiResponse = parseHttpResponse(httpResponse) ?: run {
            emitWithDefaultType(TripClassifier.ClassificationResult.ResultStatus.SERVER_ERROR)
            return
        }
        // Only a finished answer is stored here; another 202 keeps the stored row and schedules
        // the next poll through handleApiResponse.
        if (apiResponse.statusCode == 200) {
            val row = TripClassificationRow.create(driverId, trip.timestamp)
            tripClassificationDataStore.findTrip(row).apply {
                this.ptcRequestId = apiResponse.requestId
                this.ptcTripType = apiResponse.tripType
                tripClassificationDataStore.saveTrip(this)
            }
        }
        handleApiResponse(apiResponse)
    }

    /**
     * Each call makes a one-shot daemon timer, and pollTimer keeps only the latest so emitResult
     * can cancel it; poll_in 2.5 gives a 2500 ms delay.
     */
    private fun schedulePoll(requestId: String, pollInterval: Double) {
        if (hasCompletedClassification()) return

        "start timer task, pollInterval: $pollInterval".logD("getPublicTransportClassification")
        pollTimer = Timer("${moduleTag}_PollTimer", true).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // Checked again because a timeout or cancel may have emitted a result during
                    // the delay.
                    if (hasCompletedClassification()) return
                    pollClassification(requestId)
                }
            }, (pollInterval * 1000).toLong())
        }
    }

    /**
     * With no body, the response keeps its status code and the defaults, so a bodiless 202 polls
     * again after 0 ms with an empty request id.
     */
    private fun parseHttpResponse(gallevoHttpResponse: HttpResponse): ApiResponse? {
        val apiResponse = ApiResponse(gallevoHttpResponse.statusCode)
        gallevoHttpResponse.body?.let { responseData ->
            try {
                JSONObject(String(responseData, Charsets.UTF_8)).apply {
                    apiResponse.requestId = optString("request_id")
                    apiResponse.status = optString("status", "no description available")
                    apiResponse.pollInterval = optDouble("poll_in", 5.0)
                    apiResponse.tripType = optInt("trip_type", DETECTOR_NOT_EVALUATED_TRIP_TYPE_VALUE)
                    apiResponse.error = optString("error", "no description available")
                }
            } catch (e: JSONException) {
                "Not able to parse Http Response, ${e.message}".logD("createApiResponse")
                return null
            }
        }
        return apiResponse
    }

    private fun emitResult(status: TripClassifier.ClassificationResult.ResultStatus, tripType: Int) {
        // Values TripType.findByValue does not match, such as -2, become Drive.
        val finalTripType = TripType.findByValue(tripType) ?: TripType.Drive
        synchronized(lock) {
            if (resultEmitted) return

            "driverId:$driverId timestamp:${trip.timestamp} timestampEnd:${trip.timestampEnd} tripType:${finalTripType.name}"
                .logI("emitResult")
            val result = TripClassifier.ClassificationResult(status, finalTripType, detectorInfo)
            // The callback runs while holding the lock, so timer threads checking
            // hasCompletedClassification wait until it returns.
            tripClassifierCallback.onResult(result)
            resultEmitted = true
            pollTimer?.cancel()
            timeoutTimer?.cancel()
        }
    }

    private fun handleApiResponse(apiResponse: ApiResponse) {
        "HTTP status code - ${apiResponse.statusCode}".logD("handleApiResponse")
        // -1, 1xx, 3xx, 5xx and other 2xx codes all reach the else branch and give SERVER_ERROR.
        when (apiResponse.statusCode) {
            200 -> emitResult(TripClassifier.ClassificationResult.ResultStatus.OK, apiResponse.tripType)
            202 -> schedulePoll(apiResponse.requestId, apiResponse.pollInterval)
            99 -> {
                "Network disabled".logD("handleApiResponse")
                emitWithDefaultType(TripClassifier.ClassificationResult.ResultStatus.NETWORK_DISABLED)
            }
            in 400..499 -> {
                "Client Error".logD("handleApiResponse")
                emitWithDefaultType(TripClassifier.ClassificationResult.ResultStatus.CLIENT_ERROR)
            }
            else -> {
                "error description - ${apiResponse.error}".logD("handleApiResponse")
                emitWithDefaultType(TripClassifier.ClassificationResult.ResultStatus.SERVER_ERROR)
            }
        }
    }

    private fun String.logD(functionName: String) {
        debug("MdfPublicTransportClassifierImpl", functionName, "$moduleTag: $this")
    }

    private fun String.logI(functionName: String) {
        info("MdfPublicTransportClassifierImpl", functionName, "$moduleTag: $this")
    }

    private fun sendGetRequest(endpoint: String): HttpResponse =
            HttpUtils.get(context, moduleTag, endpoint)

    private fun sendPostRequest(payload: String): HttpResponse =
        HttpUtils.post(context, moduleTag, payload)

    /**
     * Fields other than statusCode are filled in by parseHttpResponse after construction.
     */
    data class ApiResponse(
        val statusCode: Int = 0,
        var requestId: String = "",
        var status: String = "",
        var tripType: Int = DETECTOR_NOT_EVALUATED_TRIP_TYPE_VALUE,
        var pollInterval: Double = 0.0,
        var error: String = ""
    ) {
        override fun toString(): String {
            return "ApiResponse(statusCode=$statusCode," +
                    " requestId=$requestId," +
                    " status=$status," +
                    " tripType=$tripType," +
                    " pollInterval=$pollInterval," +
                    " error=$error)"
        }
    }

    companion object {
        /**
         * Marks a trip the server has not classified yet, both in stored rows and in parsed
         * responses.
         */
        private const val DETECTOR_NOT_EVALUATED_TRIP_TYPE_VALUE = -2
    }
}
