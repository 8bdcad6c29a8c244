/*
 * Runs the post-trip analysis of one recorded trip in phases: vehicle tagging through a beacon
 * lookup, speeding detection with speed limits fetched from a server, and an optional trip
 * processor step. The trip is marked ANALYZED only when all of these report done. Progress is kept
 * in shared preferences as a JSON object keyed by the trip start timestamp, whose value is an
 * array of finished phase names ("tagging", "speeding"). A later analyzeTrip call therefore skips
 * finished phases and retries the rest. analyzeTrip must run first on an instance, because it sets
 * the context, database and callback that the other methods read. Replays rebuild a processor,
 * feed stored motion and GPS points through a router, and store the resulting pgr distance on the
 * trip.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.os.Looper
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI
import com.gallevo.sdk.data.HighFreqGps
import com.gallevo.sdk.data.Motion
import com.gallevo.sdk.data.ScannedBeaconInfo
import com.gallevo.sdk.data.SpeedLimitDataPoint
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.data.TripAdditionalInfo
import com.gallevo.sdk.data.Vehicle
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.manager.TripProcessor
import kotlinx.coroutines.Job
import okhttp3.Headers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import com.gallevo.sdk.internal.GallevoLogger.debugTagged
import com.gallevo.sdk.internal.GallevoLogger.error as errorTagged

/**
 * Holds the state of one analysis run. The replay fields are reassigned by replayTrip, and the
 * lateinit fields by analyzeTrip, so one instance carries state from call to call.
 */
class PostTripAnalyzer {

    /**
     * Created in replayTrip only when speed detection is forced, and stopped at the end of that
     * same replay.
     */
    private var eventManager: EventManager? = null
    /**
     * Built in analyzeTrip from the stored driver id; used only to delete a trip's stored data
     * once the trip is finalized.
     */
    private lateinit var analysisCallback: TripProcessorProviderImpl
    /**
     * The replay processor, of the manager TripProcessor type; it is a different type from the
     * analyzeTrip parameter with the same name, and a fresh one is created on every replay.
     */
    private var tripProcessor: TripProcessor? = null
    /**
     * Stays null unless a declared detector needs resampled motion data or pgr is enabled; the
     * router then receives null instead of a motion source.
     */
    private var motionIterator: EventIterator<Motion>? = null
    /**
     * Besides feeding GPS points to the router, its current point after routing supplies the end
     * location passed to stopTrip.
     */
    private var gpsIterator: GpsFilterIterator<HighFreqGps>? = null
    /**
     * Assigned by analyzeTrip; inside that method the parameter of the same name is what gets
     * polled for cancellation.
     */
    private lateinit var analysisJob: Job

    /**
     * Like context below, a lateinit set at the start of analyzeTrip; reading either before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var database: GallevoSharedPreferences
    private lateinit var context: Context

    /**
     * Finalizes a trip: sets its state, scores it, saves it, records the analysis latency and
     * dispatches it. It reads the context field, so it needs a prior analyzeTrip on this instance.
     */
    fun markTripAnalyzed(
        dataStore: DataStore,
        trip: Trip
    ) {
        // The state is set before the score and save, so the stored record already carries
        // ANALYZED.
        trip.state = Trip.TripState.ANALYZED
        TripUtil.calculateTripScore(context, trip, dataStore)
        dataStore.save(trip)

        // The driver id is forced non-null at the dispatch below, so a missing id throws there,
        // after the trip has already been saved.
        val driverId = GallevoSharedPreferences.getInstance(context).getDriverId()
        val analyticsWriter = GallevoImpl2.getInstance(context)!!.tripManager
        val currentTimestamp = Clock.currentTimeMillis()
        // Latency runs from the trip end, not from its start: a trip that ended at 600000 ms and
        // is analyzed at 900000 ms records 300000.
        val analysisLatencyInMillis = currentTimestamp - trip.timestampEnd
        analyticsWriter.saveTripInternalData(
            "tripAnalysisLatency",
            analysisLatencyInMillis,
            trip.timestamp
        )
        // Dispatch comes last, after the trip is saved and the latency is written.
        SdkDispatcher.dispatchTripStart(context, trip, driverId!!)
    }

    /**
     * Drops the trip's key from the stored status object once the trip is finalized, so that
     * finished trips do not build up there; the object is written back only when the key was
     * present.
     */
    private fun clearPostTripStatus(tripTimestamp: Long) {
        try {
            val postTripAnalysisStatusJson =
                database.getPostTripAnalysisStatus()
            val timestampString = tripTimestamp.toString()
            if (postTripAnalysisStatusJson.has(timestampString)) {
                postTripAnalysisStatusJson.remove(timestampString)
                database.setPostTripAnalysisStatus(
                    postTripAnalysisStatusJson)
            }
        } catch (e: JSONException) {
            RuntimeException(
                "Unable to remove post trip analysis status from shared preferences for trip " +
                    "with timestamp: " + tripTimestamp
            )
        }
    }

    /**
     * Adds a phase name to the trip's array in the stored status object. This is a
     * read-modify-write of the whole object, and the call is idempotent. Example: with
     * {"1000":["tagging"]} stored, marking "speeding" for trip 1000 stores
     * {"1000":["tagging","speeding"]}, and marking "tagging" again writes nothing.
     */
    private fun markPhaseComplete(tripTimestamp: Long, phase: String) {
        val timestampString = tripTimestamp.toString()
        try {
            val postTripAnalysisStatusJson =
                database.getPostTripAnalysisStatus()

            val tripPostAnalysisStatusArray = if (postTripAnalysisStatusJson.has(timestampString)) {
                postTripAnalysisStatusJson.getJSONArray(timestampString)
            } else {
                JSONArray()
            }

            var alreadyRegistered = false
            // The scan does not stop at the first match; it only sets the flag, so a duplicate
            // entry stored earlier is harmless.
            for (index in 0 until tripPostAnalysisStatusArray.length()) {
                if (phase == tripPostAnalysisStatusArray.getString(index)) {
                    alreadyRegistered = true
                }
            }

            if (!alreadyRegistered) {
                tripPostAnalysisStatusArray.put(phase)
                postTripAnalysisStatusJson.put(
                    timestampString,
                    tripPostAnalysisStatusArray
                )
                database.setPostTripAnalysisStatus(
                    postTripAnalysisStatusJson)
            }
        } catch (e: JSONException) {
            // On a JSON failure the phase stays unmarked, so isPhaseComplete reports false and the
            // phase runs again on the next analyzeTrip call.
            debugTagged(
                "PostTripAnalyzer",
                "updatePostTripAnalysisPhaseAsComplete",
                "JSON Exception while updating post trip analysis status for %s phase for trip " +
                    "with timestamp %s: %s",
                phase,
                timestampString,
                e.message
            )
        }
    }

    /**
     * Returns true once the trip is finalized, meaning it is marked ANALYZED, its status entry is
     * cleared and its trip data is deleted. It returns false when tagging, speeding or trip
     * processing still needs another run. It blocks on HTTP calls and on BlockingHandlerDispatcher
     * work, which is why it refuses to run on the main looper or on the ZdHandlers looper.
     */
    fun analyzeTrip(
        context: Context,
        dataStore: DataStore,
        trip: Trip,
        shouldReplay: Boolean,
        tripProcessor: com.gallevo.sdk.internal.TripProcessor?,
        preDetectionHolder: DetectionHolder,
        analysisJob: Job
    ): Boolean {
        ThreadAssertions.assertNotOnLooper(Looper.getMainLooper())
        ThreadAssertions.assertNotOnLooper(ZdHandlers.getLooper())

        // The application context is kept so that the fields never hold the caller's shorter-lived
        // context.
        this.context = context.applicationContext
        this.analysisJob = analysisJob
        database = GallevoSharedPreferences.getInstance(this.context)
        database.setCurrentVehicleType(trip.vehicleType)

        // The driver id is forced non-null here, so analysis throws before any phase runs if no
        // driver id is stored.
        analysisCallback = TripProcessorProviderImpl(this.context, database.getDriverId()!!, dataStore)

        debugTagged(
            "PostTripAnalyzer",
            "analyzeTrip",
            "Post trip analysis for trip: %d",
            trip.timestamp
        )

        // Invalid trips skip every phase and finish at once. They do not go through
        // markTripAnalyzed, so no latency value is recorded and nothing is dispatched; the status
        // entry and trip data are also left in place.
        if (!trip.isValid) {
            BlockingHandlerDispatcher.fromContext(context).runBlocking {
                trip.state = Trip.TripState.ANALYZED
                dataStore.save(trip)
                TripUtil.calculateTripScore(context, trip, dataStore)
                TripUtil.saveVehicleTaggingInfoToDebugData(context, database, trip, dataStore)
                // The block's result value is unused; null only completes the lambda.
                null
            }
            return true
        }

        // 24 hours is 86400000 ms, measured from the trip start rather than its end. A trip that
        // started 25 hours ago is finalized here whatever its phase status, even if it only ended
        // shortly before.
        val analysisTimeoutMillis: Long = 24L * 60 * 60 * 1000
        val currentTimestamp = Clock.currentTimeMillis()
        if (currentTimestamp - trip.timestamp >= analysisTimeoutMillis) {
            debugTagged(
                "PostTripAnalyzer",
                "analyzeTrip",
                "Marking the trip as analyzed because of timeout"
            )
            BlockingHandlerDispatcher.fromContext(context).runBlocking {
                TripUtil.saveVehicleTaggingInfoToDebugData(
                    context,
                    database,
                    trip,
                    dataStore
                )

                // Extrapolation runs before the replay and the marking. The replay gets no speed
                // limit data, so speeding detection runs without it and no SpeedLimitDataPoint is
                // saved.
                runTripStartExtrapolation(dataStore, trip)
                replayWithSpeedLimits(null, dataStore, trip)
                markTripAnalyzed(dataStore, trip)

                clearPostTripStatus(trip.timestamp)
                analysisCallback.deleteTripData(trip.timestamp)
                null
            }
            return true
        }

        // True when tagging was already recorded or finishes now. It is false when the job is
        // cancelled or the beacon lookup failed in a retryable way; the trip processor step below
        // is then skipped and the call returns false.
        val vehicleTagged: Boolean = if (!isPhaseComplete(
                trip.timestamp,
                "tagging"
            )
        ) {
            // A cancelled job leaves the phase unmarked, so tagging is retried on the next run.
            val taggingDone = if (analysisJob.isCancelled) {
                false
            } else {
                tagVehicleWithBeacon(context, dataStore, trip)
            }
            if (taggingDone) {
                // A new vehicle tag can change the derived trip type, so the type is recomputed
                // and the trip is saved only when the type actually changed.
                val oldTripType = trip.tripTypeV2
                val tripType = TripUtil.getTripType(dataStore, trip)
                if (tripType != oldTripType) {
                    trip.tripTypeV2 = tripType
                    dataStore.save(trip)
                }

                // Only the first TripAdditionalInfo in the trip window is updated with the vehicle
                // id and the scanned beacons.
                val tripAdditionalInfoList = dataStore.getDataPoints(
                    TripAdditionalInfo::class.java, trip.timestamp,
                    trip.timestampEnd, -1
                )
                if (!tripAdditionalInfoList.isEmpty()) {
                    val tripAdditionalInfo = tripAdditionalInfoList[0] as TripAdditionalInfo
                    try {
                        // If the stored features are not valid JSON they stay unchanged; the
                        // tagging phase is still marked complete below.
                        val dvpFeatures =
                            JSONObject(tripAdditionalInfo.tripFeaturesForDvp)
                        dvpFeatures.put(
                            "com.gallevo.sdk.vehicleId",
                            TripUtil.getVehicleId(dataStore, trip.timestamp)
                        )
                        val beaconList = VehicleTaggingUtil.getScannedBeaconsJson(trip, dataStore)
                        // The beacon list key is added only when at least one beacon was scanned,
                        // so an empty array is never stored.
                        if (beaconList.length() != 0) {
                            dvpFeatures.put(
                                "scannedBeaconsList",
                                beaconList
                            )
                        }
                        tripAdditionalInfo.tripFeaturesForDvp = dvpFeatures.toString()
                        dataStore.save(tripAdditionalInfo)
                    } catch (e: JSONException) {
                        debugTagged(
                            "PostTripAnalyzer",
                            "updateDvpFeatures",
                            "Exception while trying to update dvp features %s",
                            e
                        )
                    }
                }

                // The phase is marked last. If any earlier step throws, "tagging" is not recorded
                // and the whole block runs again on the next call.
                TripUtil.saveVehicleTaggingInfoToDebugData(context, database, trip, dataStore)
                runTripStartExtrapolation(dataStore, trip)
                markPhaseComplete(trip.timestamp, "tagging")
            }
            taggingDone
        } else {
            true
        }

        // This stays false only in the replay-fetch branch when no data came back. That happens
        // when shouldReplay is false, the job is cancelled, the request JSON fails, or all three
        // attempts fail; speeding is then retried on the next run.
        var detectionComplete = false

        if (!isPhaseComplete(
                trip.timestamp,
                "speeding"
            )
        ) {
            val sdkConfig = GallevoSharedPreferences.getInstance(this.context).getSdkConfig()
            val deviceInfo = DeviceInfo.create(this.context)
            // Speeding is performed only when some OverSpeeding detector is declared and
            // SpeedingDetector reports the device usable; otherwise TripCallable runs and the
            // phase counts as done.
            val detetectionDataValid =
                DetectorProvider.getDetectors(this.context, sdkConfig).any { it.eventType == InternalEventType.OverSpeeding } &&
                    SpeedingDetector.isUsable(deviceInfo)
            if (!detetectionDataValid) {
                debugTagged(
                    "PostTripAnalyzer",
                    "detectSpeedingEvents",
                    "Overspeeding is not enabled in event detection sdk config"
                )
                BlockingHandlerDispatcher.fromContext(this.context).runBlocking(TripCallable(this, dataStore, trip))
                detectionComplete = true
            } else {
                debugTagged(
                    "PostTripAnalyzer",
                    "detectSpeedingEvents",
                    "Performing speeding detection for trip: %d",
                    trip.timestamp
                )
                val tripTrail = TripUtil.getTripTrail(dataStore, trip.timestamp, trip.timestampEnd)
                if (!tripTrail.isEmpty()) {
                    // This narrows the first check to OverSpeeding detectors whose id also passes
                    // cdetectorlibJNI.sbbbf9d0. When none do, DispatchCallable runs instead of a
                    // fetch, and the phase counts as done.
                    val isOverSpeedEventEnabled = DetectorProvider.getDetectors(this.context, sdkConfig).any {
                        it.eventType == InternalEventType.OverSpeeding &&
                            cdetectorlibJNI.sbbbf9d0(it.eventDetectorId)
                    }

                    if (!isOverSpeedEventEnabled) {
                        debugTagged(
                            "PostTripAnalyzer",
                            "detectSpeedingEvents",
                            "Posted speed limit is not enabled in sdk config"
                        )
                        BlockingHandlerDispatcher.fromContext(this.context).runBlocking(
                            DispatchCallable(
                                this,
                                dataStore,
                                trip
                            )
                        )
                        detectionComplete = true
                    } else if (!analysisJob.isCancelled) {
                        // When shouldReplay is false no request is made; the value is null, so the
                        // phase stays incomplete and analyzeTrip returns false.
                        val speedLimitData: ByteArray? =
                            if (shouldReplay) run fetch@{
                                val preferences = GallevoSharedPreferences.getInstance(this.context)
                                // The configuration is forced non-null, so a missing configuration
                                // throws here rather than being treated as a failed fetch.
                                val sdkKey = preferences.getGallevoConfiguration()!!.sdkKey
                                try {
                                    val request = JSONObject()
                                    request.put("timestamp", trip.timestamp)
                                    request.put("driver_id", preferences.getDriverId())
                                    // The request carries the trip start, the driver id, the
                                    // computed query points and the full trail, each point
                                    // serialized through its own toJson.
                                    val queryPoints = SpeedLimitQueryPointGenerator.computeSpeedLimitQueryPoints(
                                        dataStore, trip.timestamp, trip.timestampEnd, tripTrail
                                    )
                                    val queryPointsJson = JSONArray()
                                    for (queryPoint in queryPoints) {
                                        queryPointsJson.put(queryPoint.toJson())
                                    }
                                    request.put("speed_limit_query_points", queryPointsJson)
                                    val trailJson = JSONArray()
                                    for (trailPoint in tripTrail) {
                                        trailJson.put(trailPoint.toJson())
                                    }
                                    request.put("trail", trailJson)
                                    // Up to three attempts, stopped early if the analysis job is cancelled
                                    for (attempt in 0 until 3) {
                                        if (analysisJob.isCancelled) {
                                            break
                                        }
                                        // Any status other than 200, 204 or 99 falls through to
                                        // the next attempt with no delay. For example, 500, 500
                                        // then 200 returns the third body, while three 500s leave
                                        // the loop and yield null.
                                        val response = HttpClient.postJson(
                                            "speedLimit", this.context, "/v2/posted_speed_limit", request, sdkKey
                                        )
                                        val statusCode = response.statusCode
                                        if (statusCode == 200) {
                                            return@fetch response.body
                                        }
                                        // 99: network calls disabled in the manifest
                                        if (statusCode == 204 || statusCode == 99) {
                                            // An empty array still counts as fetched, so the phase
                                            // completes and the replay runs with no speed limit
                                            // entries.
                                            return@fetch ByteArray(0)
                                        }
                                    }
                                } catch (e: JSONException) {
                                    errorTagged(
                                        "SpeedLimitFetcher",
                                        "getSpeedLimits",
                                        "getSpeedLimit error:" + e.message
                                    )
                                }
                                null
                            } else null
                        if (speedLimitData != null) {
                            debugTagged(
                                "PostTripAnalyzer",
                                "detectSpeedingEvents",
                                "Data fetched for speed limit query points"
                            )
                            // The replay is posted to the ZdHandlers thread and not awaited. The
                            // phase is marked complete, and the trip may be finalized, before that
                            // replay has run.
                            ZdHandlers.postWithContext(
                                this.context,
                                DispatchRunnable(this, speedLimitData, dataStore, trip)
                            )
                            detectionComplete = true
                        }
                    }
                } else {
                    debugTagged(
                        "PostTripAnalyzer",
                        "detectSpeedingEvents",
                        "No trip trail point found"
                    )
                    BlockingHandlerDispatcher.fromContext(this.context).runBlocking(TripSaveTask(this, dataStore, trip))
                    detectionComplete = true
                }
            }

            // The phase is marked only on the paths that set detectionComplete; a failed fetch
            // leaves it open for the next call.
            if (detectionComplete) {
                markPhaseComplete(trip.timestamp,
                    "speeding"
                )
            }
        } else {
            detectionComplete = true
        }

        // Trip processing runs only after tagging succeeds; with no processor passed in, the step
        // counts as done.
        val tripProcessing = if (vehicleTagged) {
            tripProcessor?.run {
                val sdkConfig: SdkConfig? = database.getSdkConfig()
                val result =
                    process(trip, sdkConfig?.tripDetection, analysisJob)
                // When the processor's result details differ from the stored trip type,
                // TripTypeUpdateTask is run blocking to apply the new type.
                if (result.details != trip.tripTypeV2) {
                    BlockingHandlerDispatcher.fromContext(this@PostTripAnalyzer.context).runBlocking(
                        TripTypeUpdateTask(trip, result, dataStore)
                    )
                }
                // The continuation is invoked whether or not the status is DONE; only DONE lets
                // the trip be finalized on this call.
                result.resumeContinuation.invoke()
                result.status == com.gallevo.sdk.internal.TripProcessor.ProcessResult.ResultStatus.DONE
            } ?: true
        } else {
            false
        }

        // Both conditions must hold. Otherwise the trip stays unfinalized and the stored phase
        // markers let the next call skip the work already done.
        return if (tripProcessing && detectionComplete) {
            BlockingHandlerDispatcher.fromContext(context).runBlocking {
                markTripAnalyzed(dataStore, trip)

                clearPostTripStatus(trip.timestamp)
                analysisCallback.deleteTripData(trip.timestamp)
                null
            }
            true
        } else {
            false
        }
    }

    /**
     * Copies the beacon identity and the chosen vehicle id onto the vehicle; saving the vehicle is
     * left to the caller.
     */
    private fun applyBeaconTag(
        vehicle: Vehicle,
        vehicleId: String,
        beaconInfo: ScannedBeaconInfo,
        isTaggedByBeacon: Boolean
    ) {
        vehicle.isTaggedByBeacon = isTaggedByBeacon
        vehicle.connectedBeaconVehicleId = vehicleId
        vehicle.beaconUuid = beaconInfo.uuid
        vehicle.beaconMajor = beaconInfo.major
        vehicle.beaconMinor = beaconInfo.minor
    }

    // Tags the trip's vehicle using the vehicle id looked up for the first scanned beacon.
    // Returns false only when the lookup failed in a way that may be retried in a later run.
    private fun tagVehicleWithBeacon(context: Context, dataStore: DataStore, trip: Trip): Boolean {
        // The returns below decide retry: true also covers having no beacons, an empty or
        // unparsable reply, status 99, and statuses 404, 401 and 403. Only other failure statuses
        // return false.
        val scannedBeacons = dataStore.getDataPoints(
            ScannedBeaconInfo::class.java, trip.timestamp,
            trip.timestampEnd, -1
        )
        if (scannedBeacons.isEmpty()) {
            debugTagged(
                "PostTripAnalyzer", "tagVehicleWithBeacon",
                "No scanned beacons found, not making beacon vehicle lookup query"
            )
        } else {
            // Only the first scanned beacon in the trip window is looked up; any others are
            // ignored.
            val beaconInfo = scannedBeacons[0] as ScannedBeaconInfo

            // The query string is built from the uuid, major and minor of that beacon.
            val lookupUrl = String.format(
                "/v1/beacon?uuid=%s&major=%s&minor=%s",
                beaconInfo.uuid, beaconInfo.major, beaconInfo.minor
            )
            val sdkKey = GallevoSharedPreferences.getInstance(context).getGallevoConfiguration()!!.sdkKey
            debugTagged(
                "BeaconUtility", "getBeaconVehicleLookUpResponse",
                "Making beacon vehicle lookup query to url %s", lookupUrl
            )
            val response = HttpClient.httpGet(
                "tagging", context, lookupUrl, sdkKey,
                Headers.headersOf("Content-Type", "application/json")
            )
            val responseStatusCode = response.statusCode

            // 99: network calls disabled in the manifest
            if (responseStatusCode == 99) {
                debugTagged(
                    "PostTripAnalyzer", "tagVehicleWithBeacon",
                    "Network call disabled in manifest file, skipped beacon vehicle " +
                        "lookup query for beacon %s", beaconInfo.toString()
                )
            } else if (responseStatusCode == 200) {
                var vehicleId = ""
                try {
                    val jsonResponse = JSONObject(String(response.body!!, StandardCharsets.UTF_8))
                    vehicleId = jsonResponse.getString("vehicle_id")
                    // An empty vehicle id saves nothing, yet the method still returns true, so
                    // tagging is not retried.
                    if (vehicleId == "") {
                        debugTagged(
                            "PostTripAnalyzer", "tagVehicleWithBeacon",
                            "Beacon vehicle lookup returned vehicleId as empty for %s",
                            beaconInfo.toString()
                        )
                    } else {
                        debugTagged(
                            "PostTripAnalyzer", "tagVehicleWithBeacon",
                            "Fetched vehicleId %s for beacon %s",
                            vehicleId, beaconInfo.toString()
                        )

                        // Is not tagging beacon vehicle id if bluetooth stereo vehicle id
                        // is different from it.
                        val vehicles = dataStore.getVehiclesAt(trip.timestamp)
                        if (!vehicles.isEmpty()) {
                            val vehicle = vehicles[0]

                            // Example: the stereo vehicle has id "A" and the beacon lookup returns
                            // "B". The vehicle keeps id "A" but records "B" as
                            // connectedBeaconVehicleId, with isTaggedByBeacon false.
                            if (vehicle.vehicleId == vehicleId) {
                                applyBeaconTag(vehicle, vehicleId, beaconInfo, true)
                            } else {
                                debugTagged(
                                    "PostTripAnalyzer", "tagVehicleWithBeacon",
                                    "Not using Beacon vehicleId as it is different from " +
                                        "Bluetooth Stereo vehicleId"
                                )
                                applyBeaconTag(vehicle, vehicleId, beaconInfo, false)
                            }
                            dataStore.save(vehicle)
                        } else {
                            // With no vehicle recorded at the trip start, a new one is created for
                            // the beacon's vehicle id, stamped with the trip start and marked as
                            // tagged by beacon.
                            val vehicle = Vehicle()
                            vehicle.vehicleId = vehicleId
                            vehicle.timestamp = trip.timestamp
                            applyBeaconTag(vehicle, vehicleId, beaconInfo, true)
                            dataStore.save(vehicle)
                        }
                    }
                } catch (e: JSONException) {
                    // A malformed reply is logged and treated as final; the method still returns
                    // true.
                    debugTagged(
                        "PostTripAnalyzer", "tagVehicleWithBeacon",
                        "Exception while trying to parse beacon vehicle lookup response %s", e
                    )
                }
            } else {
                // These three statuses are treated as final rather than retryable: the failure is
                // logged and the method returns true.
                val unauthorized = responseStatusCode == HttpURLConnection.HTTP_NOT_FOUND ||
                    responseStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN

                if (unauthorized) {
                    var errorMessage: String? = null
                    val data = response.errorBody
                    if (data != null) {
                        errorMessage = String(data, StandardCharsets.UTF_8)
                    }
                    debugTagged(
                        "PostTripAnalyzer", "tagVehicleWithBeacon",
                        "Beacon vehicle lookup failed with response %s and error message %s",
                        response.statusCode, errorMessage
                    )
                } else {
                    var errorMessage: String? = null
                    val data = response.errorBody
                    if (data != null) {
                        errorMessage = String(data, StandardCharsets.UTF_8)
                    }
                    debugTagged(
                        "PostTripAnalyzer", "tagVehicleWithBeacon",
                        "Beacon vehicle lookup failed with response %s and error message %s, " +
                            "a retry may be performed in next trip analysis run",
                        response.statusCode, errorMessage
                    )
                    // Any other failure status, such as 500, returns false. The tagging phase
                    // stays unmarked, and trip processing and finalization wait for a later run.
                    return false
                }
            }
        }
        return true
    }

    /**
     * Reports whether the phase name is in the trip's stored array. A missing key or a JSON
     * failure gives false, so the phase runs again.
     */
    private fun isPhaseComplete(tripTimestamp: Long, phase: String): Boolean {
        val timestampString = tripTimestamp.toString()
        var tripPostTripAnalysisStatusArray: JSONArray?
        try {
            val postTripAnalysisStatusJson = database.getPostTripAnalysisStatus()
            if (postTripAnalysisStatusJson.has(timestampString)) {
                tripPostTripAnalysisStatusArray =
                    postTripAnalysisStatusJson.getJSONArray(timestampString)
                for (index in 0 until tripPostTripAnalysisStatusArray.length()) {
                    if (phase == tripPostTripAnalysisStatusArray.getString(index)) {
                        return true
                    }
                }
            }
        } catch (e: JSONException) {
            debugTagged(
                "PostTripAnalyzer",
                "isPostTripAnalysisPhaseCompleted",
                "JSON Exception while fetching post trip analysis status for %s phase for " +
                    "trip with timestamp %s: %s",
                phase,
                timestampString,
                e.message
            )
        }
        return false
    }

    /**
     * Stores the fetched bytes as a SpeedLimitDataPoint for the trip before replaying, with speed
     * detection always forced. Null data is replayed without saving anything.
     */
    fun replayWithSpeedLimits(speedLimitData: ByteArray?, dataStore: DataStore, trip: Trip) {
        if (speedLimitData != null) {
            dataStore.save(SpeedLimitDataPoint(trip.timestamp, speedLimitData))
        }
        replayTrip(dataStore, trip, speedLimitData, true)
    }

    /**
     * When detection is not forced and pgr is disabled, this only sets pgrDistance to -1 and
     * returns without building a processor.
     */
    private fun replayTrip(dataStore: DataStore, trip: Trip, speedLimitData: ByteArray?, forceSpeedDetection: Boolean) {
        if (!forceSpeedDetection && !isPgrEnabled) {
            trip.pgrDistance = -1.0
            return
        }

        debugTagged(
            "PostTripAnalyzer",
            "replayDataToTripProcessor",
            "Replaying data for post trip analysis"
        )

        // A new processor is created for each replay, so no processor state carries over between
        // replays.
        this.tripProcessor = TripProcessor.create(
            dataStore,
            GallevoImpl2.getInstance(context)!!.debugDataStore, context
        )
        if (forceSpeedDetection) {
            val sdkConfig = GallevoSharedPreferences.getInstance(context).getSdkConfig()
            val processor = tripProcessor!!
            val localBroadcastManager = LocalBroadcastManager.getInstance(context)
            eventManager = EventManager(context, dataStore, localBroadcastManager, sdkConfig, processor)
            // Speeding detection starts with the speed limit data, possibly null, at the trip
            // start, before any point is routed.
            eventManager!!.startSpeedingEventDetection(speedLimitData, trip.timestamp)

            val declaredDetectors = DetectorProvider.getDetectors(context, sdkConfig)
            val speedDetectorForwardCompatible = cdetectorlibJNI.s870f0a4()
            val speedDetectorForwardCompatible2 = cdetectorlibJNI.s103131b()
            val speedDetectorForwardCompatible3 = cdetectorlibJNI.s2aade0e()
            val speedDetectorForwardCompatible4 = "sdk_speeding_v1"
            val speedDetectorV1 = setOf(
                speedDetectorForwardCompatible,
                speedDetectorForwardCompatible2,
                speedDetectorForwardCompatible3,
                speedDetectorForwardCompatible4
            )

            // Motion data is loaded only when some OverSpeeding detector id lies outside the four
            // ids in speedDetectorV1; a detector with one of those ids needs only the GPS points.
            val needsResampledMotionData = declaredDetectors.any { detector ->
                detector.eventType == InternalEventType.OverSpeeding &&
                    !speedDetectorV1.contains(detector.eventDetectorId)
            }

            if (needsResampledMotionData) {
                motionIterator = EventIterator<Motion>(
                    dataStore, Motion::class.java,
                    trip.timestamp, trip.timestampEnd
                )
            }
            gpsIterator = GpsFilterIterator(
                dataStore, trip.timestamp,
                trip.timestampEnd, false, HighFreqGps::class.java
            )
        }

        // Pgr needs both streams. Any iterator not already built is created here, and
        // prepareReplay is called before startTrip.
        if (isPgrEnabled) {
            if (gpsIterator == null) {
                gpsIterator = GpsFilterIterator(
                    dataStore, trip.timestamp,
                    trip.timestampEnd, false, HighFreqGps::class.java
                )
            }
            if (motionIterator == null) {
                motionIterator = EventIterator<Motion>(
                    dataStore, Motion::class.java,
                    trip.timestamp, trip.timestampEnd
                )
            }
            tripProcessor!!.prepareReplay()
        }

        tripProcessor!!.startTrip(
            trip.timestamp, trip.tripStartReason, null, false,
            false, false
        )
        // The router has no detectors, so the points reach only the processor. Replay mode is on
        // just while the stored motion and GPS points are routed.
        val router = DataPointRouter(null, tripProcessor, listOf<DataDetector>())
        tripProcessor!!.setReplayMode(true)
        router.route(null, motionIterator, null, gpsIterator)
        tripProcessor!!.setReplayMode(false)
        tripProcessor!!.stopTrip(
            trip.timestampEnd, if (gpsIterator == null) null else gpsIterator!!.current,
            TripUtil.tripEndReasonFromString(trip.tripEndReason)
        )

        // A negative fraction leaves the distance at -1. A value strictly between -1 and 0 is also
        // logged as unexpected. Example: distance 12000 m and fraction 0.25 give 3000 m.
        var pgrDistanceMeters = -1.0
        if (isPgrEnabled) {
            val fraction = tripProcessor!!.getPgrResult().getFraction()
            if (fraction < 0 && fraction > -1) {
                debugTagged(
                    "PostTripAnalyzer",
                    "computePgrDistance",
                    "Unexpected pgr fraction value %f",
                    fraction
                )
            }
            if (!(fraction < 0)) {
                pgrDistanceMeters = trip.distance * fraction
            }
        }

        // This is written on every replay, so with pgr disabled it overwrites any earlier value
        // with -1.
        trip.pgrDistance = pgrDistanceMeters

        // The processor finishes its replay before the event manager is stopped at the trip end
        // timestamp.
        if (isPgrEnabled) {
            tripProcessor!!.finishReplay()
        }
        if (forceSpeedDetection) {
            eventManager!!.stop(trip.timestampEnd)
        }
    }

    /**
     * Re-read from preferences on each access. It requires computePgrDistance to be true and
     * diagnostics to be enabled; a missing misc block gives false, while a missing sdk config
     * throws.
     */
    private val isPgrEnabled: Boolean
        get() {
            val miscConfig = GallevoSharedPreferences.getInstance(context).getSdkConfig()!!.misc ?: return false
            return miscConfig.computePgrDistance == true &&
                SdkConfigUtil.isDiagnosticsEnabled(database.getSdkConfig())
        }

    /**
     * Runs only for valid auto-started trips of type Drive, Passenger, Driver or Motorcycle. It
     * saves extrapolated start details on the trip, sends debug extrapolation details to the trip
     * manager, and records this trip's end point as the last trip info.
     */
    private fun runTripStartExtrapolation(
        dataStore: DataStore,
        trip: Trip
    ) {
        val tripType = trip.tripTypeV2

        val validTripStartExtrapolation =
            trip.isValid &&
                trip.isAutoStart &&
                (tripType == TripType.Drive
                    || tripType == TripType.Passenger
                    || tripType == TripType.Driver ||
                    tripType == TripType.Motorcycle)

        if (!validTripStartExtrapolation) {
            debugTagged(
                "PostTripAnalyzer",
                "runTripStartExtrapolation",
                "Trip with start timestamp: %d is not valid for Trip Start Extrapolation," +
                    " hence not running it", trip.timestamp
            )
            return
        }

        debugTagged(
            "PostTripAnalyzer",
            "runTripStartExtrapolation",
            "Running Trip Start Extrapolation for trip with start timestamp: %d",
            trip.timestamp
        )

        // An empty vehicle id becomes null. This also decides below which last-trip slot is
        // updated.
        val vehicleId = TripUtil.emptyToNull(TripUtil.getVehicleId(dataStore, trip.timestamp))
        val highFreqGpsData = dataStore.getDataPoints(HighFreqGps::class.java, trip.timestamp, trip.timestampEnd, -1)
        // The first high-frequency GPS point is the one extrapolated from; with no points it is
        // null, and the extrapolation helpers receive null.
        val firstPoint = if (highFreqGpsData.isEmpty()) null else highFreqGpsData[0] as HighFreqGps

        val extrapolationDetails =
            TripStartExtrapolation.getExtrapolationDetails(context, firstPoint, vehicleId)
        // The extrapolated distance and estimated start coordinates are saved on the trip only
        // when details were found.
        if (extrapolationDetails != null) {
            debugTagged(
                "PostTripAnalyzer",
                "runTripStartExtrapolation",
                "Saving extrapolation details for trip with start timestamp: %d",
                trip.timestamp
            )
            trip.extrapolatedDistance = extrapolationDetails.extrapolatedDistance
            trip.estimatedStartLocationLatitude = extrapolationDetails.estimatedStartLocationLatitude
            trip.estimatedStartLocationLongitude = extrapolationDetails.estimatedStartLocationLongitude
            dataStore.save(trip)
        }
        debugTagged(
            "PostTripAnalyzer",
            "runTripStartExtrapolation",
            "Computing extrapolation details for debug data"
        )
        // A separate lookup whose result goes only to the debug data, through the current SDK
        // instance.
        val additionalDetails =
            TripStartExtrapolation.findExtrapolation(context, firstPoint, vehicleId)
        if (additionalDetails != null) {
            debugTagged(
                "PostTripAnalyzer",
                "runTripStartExtrapolation",
                "Saving extrapolation details to debug data"
            )
            // peekInstance is forced non-null, so this throws if no SDK instance exists at that
            // moment.
            GallevoImpl2.peekInstance()!!
                .tripManager
                .saveTripStartExtrapolationDetails(trip, additionalDetails)
        }

        // The same window is queried again, and its last point gives the trip's end location for
        // the last-trip info.
        val endGpsData = dataStore.getDataPoints(HighFreqGps::class.java, trip.timestamp, trip.timestampEnd, -1)
        val lastPoint = if (endGpsData.isEmpty()) null else endGpsData[endGpsData.size - 1] as HighFreqGps
        // Without an end point, or with a null trip type, the last-trip info is not updated and
        // only a log line is written.
        if (lastPoint == null) {
            debugTagged(
                "TripStartExtrapolation",
                "saveCurrentTripInfo",
                "Skipping save of trip with start timestamp: %d, no end location",
                trip.timestamp
            )
            RuntimeException(
                "Trip has no end location gps for trip start extrapolation, startTimestamp: " +
                    trip.timestamp
            )
        } else if (trip.tripTypeV2 == null) {
            debugTagged(
                "TripStartExtrapolation",
                "saveCurrentTripInfo",
                "Skipping save of trip with start timestamp: %d, trip type is null",
                trip.timestamp
            )
            RuntimeException(
                "Trip has null tripType for trip start extrapolation, startTimestamp: " +
                    trip.timestamp
            )
        } else {
            val preferences = GallevoSharedPreferences.getInstance(context)
            // The partial flag comes from the stored end reason, so only a PartialTrip end marks
            // the saved info as partial.
            val isPartialTrip =
                TripUtil.tripEndReasonFromString(trip.tripEndReason) == DriveEndReason.PartialTrip
            val lastTripInfo = TripInfo(
                trip.timestamp,
                trip.tripTypeV2!!,
                lastPoint.timestamp,
                lastPoint.latitude,
                lastPoint.longitude,
                isPartialTrip,
                vehicleId
            )
            // Trips with a vehicle id update the tagged slot and the rest update the untagged
            // slot, so one kind of trip never overwrites the other.
            if (vehicleId != null) {
                debugTagged(
                    "TripStartExtrapolation",
                    "saveCurrentTripInfo",
                    "Updating lastTripWithVehicleTag to trip with start timestamp: %d",
                    trip.timestamp
                )
                preferences.setLastTripWithVehicleTag(lastTripInfo)
            } else {
                debugTagged(
                    "TripStartExtrapolation",
                    "saveCurrentTripInfo",
                    "Updating lastTripWithoutVehicleTag to trip with start timestamp: %d",
                    trip.timestamp
                )
                preferences.setLastTripWithoutVehicleTag(lastTripInfo)
            }
        }
    }
}
