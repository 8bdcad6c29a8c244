/*
 * Trip helpers that read a trip's data from a DataStore. They derive the trip type, mount type and
 * country code, build a TripSummary trimmed to a byte budget, and compute and store a TripInsight
 * score at most once per trip. They also build debug-data JSON records and enqueue them through
 * the trip manager of GallevoImpl2. Most reads cover the trip window from trip.timestamp to
 * trip.timestampEnd, and getTripTrail feeds both buildTripSummary and getTripTrailDistance. Every
 * debug sender builds a base JSON from DebugDataBuilder, adds the trip timestamps and a subType,
 * and passes it with a body JSON to enqueueRecord; JSON errors are logged rather than thrown.
 * populateBluetoothActiveDurationsInfo produces the object that saveBluetoothDataToDebugData
 * sends, and the remaining functions convert between internal and public enums or strings.
 */
package com.gallevo.sdk.internal

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.telephony.TelephonyManager
import com.gallevo.sdk.GallevoInsurancePeriod
import com.gallevo.sdk.GallevoRegion
import com.gallevo.sdk.cdetectorlib.CEventData
import com.gallevo.sdk.cdetectorlib.CEventDataList
import com.gallevo.sdk.cdetectorlib.CEventList
import com.gallevo.sdk.cdetectorlib.CLoggerConfig
import com.gallevo.sdk.cdetectorlib.CTripFeatures
import com.gallevo.sdk.cdetectorlib.CTripInfo
import com.gallevo.sdk.cdetectorlib.CTripScorer
import com.gallevo.sdk.data.DetectorInfo
import com.gallevo.sdk.data.Event
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.SpeedLimitDataPoint
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.data.TripInsight
import com.gallevo.sdk.data.TripSummary
import com.gallevo.sdk.data.TripTimestampPoint
import com.gallevo.sdk.data.TripTrail
import com.gallevo.sdk.data.GallevoBluetoothDevice
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.manager.CollisionEventHandler
import com.gallevo.sdk.utilities.JLoggerSink
import java.util.Locale
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object TripUtil {
    /**
     * Builds a VehicleTaggingData record from the vehicle tagged at the trip's start and the
     * beacons scanned for the trip. The record is enqueued only when its body has at least one
     * key, and context must be non-null in that case because it is unwrapped with !!.
     */
    @JvmStatic
    fun saveVehicleTaggingInfoToDebugData(
        context: Context?,
        sharedPreferences: GallevoSharedPreferences?,
        trip: Trip,
        dataStore: DataStore
    ) {
        // Only the first vehicle returned for the trip's start timestamp is reported; any others
        // are ignored.
        val vehicles = dataStore.getVehiclesAt(trip.timestamp)
        val vehicle = if (vehicles.isEmpty()) null else vehicles[0]
        // An empty array here leaves the scannedBeaconsList key out of the body.
        val scannedBeaconsList = VehicleTaggingUtil.getScannedBeaconsJson(trip, dataStore)

        val debugDataJson: JSONObject

        val vehicleId = vehicle?.vehicleId

        debugDataJson = JSONObject()
        try {
            // Vehicle fields are written only when a vehicle exists and its id is non-empty; the
            // !! on vehicle holds because a non-null vehicleId can only come from a non-null
            // vehicle.
            if (vehicleId != null && vehicleId.isNotEmpty()) {
                debugDataJson.put("com.gallevo.sdk.vehicleId", vehicleId)
                val bluetoothStereoId = vehicle!!.connectedBluetoothStereoVehicleId
                val bleVehicleId = vehicle.connectedBeaconVehicleId
                val isBluetoothStereoVehicle = vehicle.isTaggedByBluetoothStereo
                val isBleVehicle = vehicle.isTaggedByBeacon

                // The two connected ids are optional keys, while both tagging flags are written
                // whenever this block runs.
                if (bluetoothStereoId != null) {
                    debugDataJson.put("bluetoothStereoVehicleId", bluetoothStereoId)
                }
                if (bleVehicleId != null) {
                    debugDataJson.put("beaconVehicleId", bleVehicleId)
                }
                debugDataJson.put("com.gallevo.sdk.isTaggedByBluetoothStereo", isBluetoothStereoVehicle)
                debugDataJson.put("com.gallevo.sdk.isTaggedByBeacon", isBleVehicle)
            }

            if (scannedBeaconsList.length() > 0) {
                debugDataJson.put("scannedBeaconsList", scannedBeaconsList)
            }
        } catch (e: JSONException) {
            // A JSONException stops further puts but keeps the keys already added, so a partial
            // body can still be enqueued below.
            GallevoLogger.debugWithException(
                "VehicleTaggingUtil",
                "generateDebugDataValueJsonForVehicleTagging",
                e,
                "JsonException while creating vehicle tagging debug data"
            )
        }

        // An empty body means there was neither a usable vehicle id nor any scanned beacon, and
        // nothing is enqueued.
        if (debugDataJson.length() > 0) {
            try {
                // The base JSON carries the current Clock time, while subType and tripTimestamp
                // tie the record to this trip.
                val baseJson = DebugDataBuilder.buildBaseJson(sharedPreferences, Clock.currentTimeMillis())
                baseJson.put("subType", "VehicleTagInfo")
                baseJson.put("tripTimestamp", trip.timestamp)
                val tripManager = GallevoImpl2.getInstance(context!!)!!.tripManager
                tripManager.enqueueRecord("VehicleTaggingData", baseJson, debugDataJson)
            } catch (e: JSONException) {
                GallevoLogger.error(
                    "TripUtil", "saveVehicleTaggingInfoToDebugData",
                    "JsonException in VehicleTaggingData debug data: " + e.message
                )
            }

        }
    }

    /**
     * Returns the lowercase ISO country code of the current network, falling back to the SIM's. It
     * returns an empty string when no TelephonyManager is available or when both codes are empty.
     */
    @JvmStatic
    fun getCountryCode(context: Context): String {
        val telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                ?: return ""
        var countryCode = telManager.networkCountryIso
        if (countryCode.isEmpty()) {
            countryCode = telManager.simCountryIso
        }
        return countryCode.lowercase(Locale.US)
    }

    /**
     * Comparing with true makes a null debugLoggingEnabled count as disabled. GallevoImpl2 must
     * already have an instance for this context and a stored SDK config, because both are
     * unwrapped with !!.
     */
    @JvmStatic
    fun isDebugLoggingEnabled(context: Context): Boolean {
        val database = GallevoImpl2.getInstance(context)!!.database
        return true == database.getSdkConfig()!!.sdkLogConfig.debugLoggingEnabled
    }

    /**
     * Only the exact empty string becomes null; null and every other string, including
     * whitespace-only ones, are returned unchanged.
     */
    @JvmStatic
    fun emptyToNull(value: String?): String? {
        return if ("" == value) null else value
    }

    /**
     * Returns the id of the first vehicle at timestamp, or an empty string when there is none.
     * getTripType tests this result with isNotEmpty to decide whether a vehicle is present.
     */
    @JvmStatic
    fun getVehicleId(dataStore: DataStore, timestamp: Long): String? {
        val vehicles = dataStore.getVehiclesAt(timestamp)
        return if (vehicles.isEmpty()) "" else vehicles[0].vehicleId
    }

    /**
     * Decides the trip type to report. A null tripTypeV2 is written back to the trip as Drive, so
     * this call can change the trip. A Drive that was auto-started, has no vehicle and meets
     * either speed threshold becomes HighSpeedVehicle; otherwise a dedicated-vehicle Drive is
     * typed by its vehicleType.
     */
    @JvmStatic
    fun getTripType(dataStore: DataStore, trip: Trip): TripType? {
        if (trip.tripTypeV2 == null) {
            // Trips without a trip type default to Drive.
            trip.tripTypeV2 = TripType.Drive
        }
        val hasVehicleId = getVehicleId(dataStore, trip.timestamp)!!.isNotEmpty()

        if (trip.tripTypeV2 == TripType.Drive) {
            // Example: an auto-started trip with no vehicle, averageSpeed 30.0 and maxSpeed 60.0
            // becomes HighSpeedVehicle, because the max speed alone passes 58.11. With a vehicle
            // id present, the same trip is not reclassified here.
            if (trip.isAutoStart
                    && !hasVehicleId
                    && (trip.averageSpeed >= HIGH_SPEED_VEHICLE_AVERAGE_SPEED_MPS
                            || trip.maxSpeed >= HIGH_SPEED_VEHICLE_MAX_SPEED_MPS)) {
                return TripType.HighSpeedVehicle
            }
            // Only Motorcycle is mapped from vehicleType; every other vehicle type yields Drive.
            if (trip.isDedicatedVehicleType) {
                var type = TripType.Drive
                when (trip.vehicleType) {
                    VehicleType.Motorcycle ->
                        type = TripType.Motorcycle
                    else -> {}
                }
                return type
            }
        } else if (trip.tripTypeV2 != TripType.Motorcycle) {
            // A Motorcycle trip keeps its original trip type; any other trip with a vehicle id
            // becomes a Drive.
            if (hasVehicleId) {
                return TripType.Drive
            }
        }
        // Reached for a Drive that is neither high-speed nor dedicated, for a Motorcycle, and for
        // any other type without a vehicle id.
        return trip.tripTypeV2
    }

    /**
     * Collects everything uploaded for a trip into a TripSummary, then trims events, trail and
     * speed limit data, in that order, against one shared byte budget. Events get first claim on
     * the budget, the trail gets what is left, and speed limit data is kept only if it fits in the
     * remainder. isTrimmed is set when the budget cuts events, when trail points are skipped, or
     * when speed limit data is dropped.
     */
    @JvmStatic
    fun buildTripSummary(trip: Trip, dataStore: DataStore): TripSummary {
        val summary = TripSummary()
        summary.timestamp = trip.timestamp
        summary.trip = trip
        summary.tripSummaryVersion = trip.version

        // Events are fetched up to the later of timestampEnd and tripEndDecisionTimestamp, so
        // events from the end-decision period can be included. The trimming loop below keeps only
        // near accidents among those after timestampEnd.
        summary.events = dataStore.getEvents(
                trip.timestamp,
                max(trip.timestampEnd, trip.tripEndDecisionTimestamp),
                false)
        summary.tripTrail = getTripTrail(dataStore, trip.timestamp, trip.timestampEnd)
        // Insight and speed limit data are looked up at exactly the trip's start timestamp, with a
        // limit of one result.
        summary.tripInsight = getFirstResult(
                dataStore.getDataPoints(TripInsight::class.java, trip.timestamp, trip.timestamp, 1))
        summary.speedLimitData = getFirstResult(
                dataStore.getDataPoints(SpeedLimitDataPoint::class.java,
                        trip.timestamp,
                        trip.timestamp,
                        1))?.speedLimitData

        // The HashSet merges DetectorInfo entries that are equal, and its undefined iteration
        // order sets the order of both detector lists.
        val detectorsInfo = HashSet(dataStore.getDataPoints(DetectorInfo::class.java,
                trip.timestamp, trip.timestampEnd, -1))

        val prodDetectors = ArrayList<DetectorInfo>()
        val nonProdDetectors = ArrayList<DetectorInfo>()
        for (detectorInfo in detectorsInfo) {
            if (detectorInfo.isProd) {
                prodDetectors.add(detectorInfo)
            } else {
                nonProdDetectors.add(detectorInfo)
            }
        }
        summary.prodDetectors = prodDetectors
        summary.nonProdDetectors = nonProdDetectors

        // Size budget in bytes for events, trail and speed limit data together.
        val maximumSummaryDataSize = 196608

        // Account for the size of the events
        var totalEstimatedSize = 0
        val events = summary.events
        if (events != null) {
            // Keep at most the maximum number of events, plus accidents, within the size budget.
            val licensedEvents = ArrayList<Event>()
            // The index i counts every fetched event, so maxNumEventsToUpload caps by position in
            // the fetched list, and accidents are kept past that cap. Example with a cap of 2:
            // events [A, B, Accident, C] keep A, B and the accident, budget permitting.
            for ((i, event) in events.withIndex()) {
                if ((i < summary.maxNumEventsToUpload)
                    || event.eventType == InternalEventType.Accident) {
                    // Events after the trip end are kept only if they are near accidents.
                    if ((event.timestamp <= trip.timestampEnd)
                        || event.eventType == InternalEventType.NearAccident) {
                        // Accidents are charged with their own, accident-specific size estimate.
                        val estimatedSizeOfAdditionalEvent = if (event.eventType ==
                            InternalEventType.Accident)
                            event.uploadSizeBytesForAccident() else event.uploadSizeBytes()
                        // The first event that would exceed the budget ends the loop, so no later
                        // event is kept, accidents included, even if a smaller one would still
                        // fit.
                        if ((totalEstimatedSize + estimatedSizeOfAdditionalEvent) >
                                maximumSummaryDataSize) {
                            summary.isTrimmed = true
                            break
                        }
                        totalEstimatedSize += estimatedSizeOfAdditionalEvent
                        licensedEvents.add(event)
                    }
                }
            }
            // Replacing the list also drops the events skipped by the position cap or by the
            // after-end rule; those drops do not set isTrimmed.
            summary.events = licensedEvents
        }

        // Account for the size of the trail
        val tripTrail = summary.tripTrail
        if (tripTrail != null && !tripTrail.isEmpty()) {
            val licensedTrail = ArrayList<TripTrail>()
            // The remaining budget is divided by the size of the first point, so every point is
            // costed as that size. Example: 196608 minus 100000 for events leaves 96608, which
            // allows 1006 points at 96 bytes each.
            val estimatedLengthofTrail = (maximumSummaryDataSize - totalEstimatedSize) /
                tripTrail[0].uploadSizeBytes()
            // When not even one point fits, the loop is skipped and the summary's trail becomes an
            // empty list.
            if (estimatedLengthofTrail > 0) {
                var trailSize = if (estimatedLengthofTrail >= summary.maxNumTripTrailsToUpload)
                    summary.maxNumTripTrailsToUpload else estimatedLengthofTrail

                var pointsSkipped = 0
                val totalPointsToSkip = tripTrail.size - trailSize
                // numInterval spreads the skipped points evenly over the trail; it is 0 when
                // nothing needs skipping, which turns skipping off.
                val numInterval = if (totalPointsToSkip > 0)
                    (tripTrail.size / (totalPointsToSkip + 1)) else 0
                // Example: 10 points and a trailSize of 6 give 4 points to skip and numInterval 10
                // / 5 = 2. Indices 1, 3, 5 and 7 are skipped, and 0, 2, 4, 6, 8 and 9 are kept.
                for ((i, trail) in tripTrail.withIndex()) {
                    // Always include first and last point
                    if (i != 0 && i != tripTrail.size - 1
                            && pointsSkipped < totalPointsToSkip
                            && numInterval != 0 && ((i + 1) % numInterval == 0)) {
                        pointsSkipped++
                        continue
                    }
                    // Kept points are charged to the same running total that the speed limit check
                    // reads below.
                    totalEstimatedSize += trail.uploadSizeBytes()
                    licensedTrail.add(trail)
                }
                if (pointsSkipped > 0) {
                    summary.isTrimmed = true
                }
            }
            summary.tripTrail = licensedTrail
        }

        // Account for the speed limit data.
        val speedLimitData = summary.speedLimitData
        // Speed limit data is dropped whole, never cut down, when its size reaches the space still
        // left; an equal size also drops it.
        if (speedLimitData != null &&
                speedLimitData.size >= (maximumSummaryDataSize - totalEstimatedSize)) {
            summary.isTrimmed = true
            summary.speedLimitData = null
        }
        // The first vehicle at the trip start is attached; with none, summary.vehicle keeps its
        // default.
        val vehicles = dataStore.getVehiclesAt(trip.timestamp)
        if (!vehicles.isEmpty()) {
            summary.vehicle = vehicles[0]
        }

        return summary
    }

    // Returns the first item in a given list, or null if the list is empty.
    private fun <T> getFirstResult(results: List<T>): T? {
        return if (results.isEmpty()) null else results[0]
    }

    /**
     * Returns the TripTrail points within a given time range, extended at the front and at the
     * back by the first and last accurate GPS points that the TripTrail data does not cover.
     */
    @JvmStatic
    fun getTripTrail(
            dataStore: DataStore,
            startTimestamp: Long,
            endTimestamp: Long): List<TripTrail> {
        // The list returned here is changed in place by the add calls below and then returned to
        // the caller.
        val tripTrailPoints = dataStore.getDataPoints(TripTrail::class.java, startTimestamp, endTimestamp, -1)

        var startInterpolationGpsPoints:List<GPS>
        var endInterpolationGpsPoints:List<GPS>

        if (tripTrailPoints.isEmpty()) {
            // Without TripTrail points, the first and last points come from all GPS points
            // of the range.
            startInterpolationGpsPoints = dataStore.getGpsPoints(startTimestamp, endTimestamp)
            endInterpolationGpsPoints = startInterpolationGpsPoints
        } else {
            // Fetch the GPS points that are not covered by the already existing TripTrail data.
            startInterpolationGpsPoints = dataStore.getGpsPoints(startTimestamp,
                    tripTrailPoints[0].timestamp - 1)
            endInterpolationGpsPoints = dataStore.getGpsPoints(
                    tripTrailPoints[tripTrailPoints.size - 1].timestamp + 1, endTimestamp)
        }

        // Find GPS points with horizontalAccuracy within GPS_ACCURACY_THRESHOLD.
        // Either stays null if no such point exists.
        var gpsFront : GPS? = null
        var gpsBack : GPS? = null

        // The front scan runs forward and takes the earliest accurate point; the back scan runs
        // backward and takes the latest. The trail therefore grows by at most one point at each
        // end.
        for (i in 0 until startInterpolationGpsPoints.size) {
            if (startInterpolationGpsPoints[i].horizontalAccuracy <= GPS_ACCURACY_THRESHOLD) {
                gpsFront = startInterpolationGpsPoints[i]
                break
            }
        }

        for (i in endInterpolationGpsPoints.size - 1 downTo 0) {
            if (endInterpolationGpsPoints[i].horizontalAccuracy <= GPS_ACCURACY_THRESHOLD) {
                gpsBack = endInterpolationGpsPoints[i]
                break
            }
        }

        // The returned data stays within the queried range.
        if (gpsFront != null) {
            // When trail points exist, the front GPS point comes from before the first of them, so
            // inserting it at index 0 keeps the points in time order.
            tripTrailPoints.add(0, TripTrail.getTripTrailPoint(gpsFront))
        }
        if (gpsBack != null) {
            tripTrailPoints.add(TripTrail.getTripTrailPoint(gpsBack))
        }

        return tripTrailPoints
    }

    /**
     * Sets a debug timestamp when the trip has a production accident other than a mock collision
     * or, failing that, a high-confidence near accident. It then saves the trip and a
     * TripTimestampPoint for its time range, whether or not such an event was found.
     */
    @JvmStatic
    fun setDebugTimestampOnAccident(
        sharedPreferences: GallevoSharedPreferences,
        dataStore: DataStore,
        trip: Trip
    ) {
        var hasAccident = false

        val accidentEvents = dataStore.getEventsOfType(
                trip.timestamp, trip.timestampEnd, InternalEventType.Accident).toList()
        // Non-prod accidents are skipped before the mock check, so no non-prod accident can set
        // hasAccident.
        for (accidentEvent in accidentEvents) {
            if (!accidentEvent.prod) {
                continue
            }

            // Mock collisions do not count.
            if (accidentEvent.eventDetectorId != "mock_collision") {
                hasAccident = true
                break
            }
        }
        if (!hasAccident) {
            // Near accidents are checked only when no accident qualified, and the first
            // high-confidence one ends the search.
            val nearAccidentEvents =
                dataStore.getEventsOfType(
                    trip.timestamp, trip.timestampEnd, InternalEventType.NearAccident
                ).toList()
            for (nearAccidentEvent in nearAccidentEvents) {
                if (DetectionPolicy.isHighConfidenceNearAccident(nearAccidentEvent)) {
                    hasAccident = true
                    break
                }
            }
        }

        if (hasAccident) {
            // The stored value is the current Clock time, not the time of the accident.
            val debugTimestamp = Clock.currentTimeMillis()
            GallevoLogger.debugTagged("TripUtil", "setDebugTimestampOnAccident",
                "Set debug timestamp on accident : %d",
                debugTimestamp)
            sharedPreferences.setDebugTimestamp(debugTimestamp)
        }

        // Both saves run on every path through this method, after any debug timestamp has been
        // set.
        dataStore.save(trip)

        val tripTimestampPoint = TripTimestampPoint()
        tripTimestampPoint.timestamp = trip.timestamp
        tripTimestampPoint.timestampEnd = trip.timestampEnd
        dataStore.save(tripTimestampPoint)
    }

    /**
     * Enqueues one TripFeatures record for each element of the list from tripFeatures.a(). The
     * element becomes the subType, and the string that tripFeatures.b returns for it is parsed as
     * the body. A malformed string loses only its own record, because saveTripFeature catches the
     * JSONException on each call.
     */
    @JvmStatic
    fun saveTripFeaturesToDebugData(
            tripFeatures: CTripFeatures,
            sharedPreferences: GallevoSharedPreferences,
            trip: Trip,
            context: Context) {
        val tripFeaturesList = tripFeatures.a()
        for (i in 0 until tripFeaturesList.size()) {
            saveTripFeature(
                    sharedPreferences,
                    trip.timestamp,
                    trip.timestampEnd,
                    tripFeaturesList.a(i),
                    tripFeatures.b(tripFeaturesList.a(i)),
                    context)
        }
    }

    /**
     * Sends tripEndDecisionTimestamp and the tripStartReason value as an AdditionalInfo
     * TripFeatures record. The JSON passes through its string form because saveTripFeature takes
     * the body as a string and parses it.
     */
    @JvmStatic
    fun saveAdditionalInfoToDebugData(
            sharedPreferences: GallevoSharedPreferences,
            trip: Trip,
            context: Context) {
        val additionalInfoJson = JSONObject()
        try {
            additionalInfoJson.put("tripEndDecisionTimestamp",
                    trip.tripEndDecisionTimestamp)
            additionalInfoJson.put("tripStartReason",
                    trip.tripStartReason.value)
        } catch (e: JSONException) {
            GallevoLogger.debugTagged(
                    "TripUtil",
                    "saveAdditionalInfoToDebugData",
                    "JsonException in AdditionalInfo debug data: " + e.message)
            // On a JSON error nothing is enqueued.
            return
        }

        saveTripFeature(
                sharedPreferences,
                trip.timestamp,
                trip.timestampEnd,
                "AdditionalInfo",
                additionalInfoJson.toString(),
                context)
    }

    /**
     * Shared by both TripFeatures senders. It builds the base JSON for the trip window, adds the
     * trip timestamps and subType, parses the body string and enqueues both under the TripFeatures
     * record type. A parse error in the body is caught like any other JSONException, so nothing is
     * enqueued for it. GallevoImpl2 must already have an instance for context, because it is
     * unwrapped with !!.
     */
    private fun saveTripFeature(
            sharedPreferences: GallevoSharedPreferences,
            startTimestamp: Long,
            endTimestamp: Long,
            subType: String,
            tripFeatureJsonString: String,
            context: Context) {
        try {
            val baseJson = DebugDataBuilder.buildTripJson(
                    sharedPreferences, startTimestamp, endTimestamp)
            baseJson.put("tripTimestamp", startTimestamp)
            baseJson.put("tripTimestampEnd", endTimestamp)
            baseJson.put("subType", subType)
            val tripFeatureJson = JSONObject(tripFeatureJsonString)

            val tripManager = GallevoImpl2.getInstance(context)!!.tripManager
            tripManager.enqueueRecord("TripFeatures", baseJson, tripFeatureJson)
        } catch (e: JSONException) {
            GallevoLogger.error(
                "TripUtil", "saveTripFeature",
                "JsonException in TripFeatures debug data: " + e.message
            )
        }

    }

    /**
     * Enqueues the object built by populateBluetoothActiveDurationsInfo as a BluetoothData record
     * with subType BluetoothActiveDurationsInfo; an empty object sends nothing.
     */
    @JvmStatic
    fun saveBluetoothDataToDebugData(
        context: Context,
        sharedPreferences: GallevoSharedPreferences,
        trip: Trip,
        debugDataJson: JSONObject
    ) {
        if (debugDataJson.length() == 0) {
            return
        }
        val startTimestamp = trip.timestamp
        val endTimestamp = trip.timestampEnd
        // The json is copied through its string form.
        val jsonString = debugDataJson.toString()
        try {
            val baseJson =
                DebugDataBuilder.buildTripJson(sharedPreferences, startTimestamp, endTimestamp)
            baseJson.put("tripTimestamp", startTimestamp)
            baseJson.put("tripTimestampEnd", endTimestamp)
            baseJson.put("subType", "BluetoothActiveDurationsInfo")
            // Because the body is parsed from the string, later edits to the caller's
            // debugDataJson do not reach the enqueued record.
            val debugDataJsonCheck = JSONObject(jsonString)
            val tripManager = GallevoImpl2.getInstance(context)!!.tripManager
            tripManager.enqueueRecord("BluetoothData", baseJson, debugDataJsonCheck)
        } catch (e: JSONException) {
            GallevoLogger.error(
                "TripUtil", "saveBluetoothDataToDebugData",
                "JsonException in BluetoothData debug data: " + e.message
            )
        }
    }

    /**
     * Builds a JSON object keyed by Bluetooth device id, each entry holding a connection timeline
     * and device classes. Connections stored for the trip window are added first. Each device that
     * shared preferences list as active is then added with -1 as its disconnection timestamp.
     */
    @JvmStatic
    fun populateBluetoothActiveDurationsInfo(
        context: Context,
        sharedPreferences: GallevoSharedPreferences,
        dataStore: DataStore,
        trip: Trip
    ): JSONObject {
        val startTimestamp = trip.timestamp
        val endTimestamp = trip.timestampEnd

        val results = dataStore.getDataPoints(
            GallevoBluetoothDevice::class.java,
            startTimestamp,
            endTimestamp, -1
        )
        val debugDataJson = JSONObject()
        try {
            // A device stored several times, or both stored and still active, ends up with several
            // timeline entries under one key; see addConnectionTimeline.
            for (bluetoothData in results) {
                addConnectionTimeline(
                    debugDataJson,
                    bluetoothData.deviceId,
                    bluetoothData.connectionTimestamp,
                    bluetoothData.disconnectionTimestamp,
                    bluetoothData.majorClass,
                    bluetoothData.minorClass
                )
            }

            // Find bluetooth devices which are still active by this time and
            // add their info.
            val deviceTimestamps = sharedPreferences.getActiveBluetoothDevices()
            // Keys are device addresses and values are connection timestamps. getLong throws
            // JSONException when a value cannot be read as a number.
            val iter = deviceTimestamps.keys()
            while (iter.hasNext()) {
                val address = iter.next()
                val connectionTimestamp = deviceTimestamps.getLong(address)
                var bclass: BluetoothClass? = null
                var device: BluetoothDevice? = null
                // The device, and with it its class, is looked up only when background access is
                // allowed; otherwise both class values are written as -1.
                if (AndroidApiHelper
                        .isBackgroundAccessAllowed(context)) {
                    device = BluetoothDevices
                        .getBluetoothDeviceFromDeviceId(context, sharedPreferences, address)
                }
                bclass = device?.bluetoothClass
                val deviceClass = bclass?.deviceClass ?: -1
                val majorClass = bclass?.majorDeviceClass ?: -1
                addConnectionTimeline(
                    debugDataJson, address, connectionTimestamp,
                    (-1).toLong(), majorClass, deviceClass
                )
            }
        } catch (e: JSONException) {
            // A JSONException ends both loops, and the object is returned with whatever was added
            // before the error.
            GallevoLogger.debugWithException(
                "TripUtil", "populateBluetoothActiveDurationsInfo", e,
                "JsonException in BluetoothDeviceInfo debug data"
            )
        }

        return debugDataJson
    }

    /**
     * Appends one connection to the timeline stored under deviceId, creating the device entry the
     * first time that id is seen. Class values are written only when the entry is created, so
     * later calls for the same device keep the first recorded classes. Example: two calls for
     * device A give one key with a two-element connectionTimeline and the classes from the first
     * call.
     */
    @Throws(JSONException::class)
    private fun addConnectionTimeline(
        json: JSONObject,
        deviceId: String,
        connectionTimestamp: Long,
        disconnectionTimestamp: Long,
        majorClass: Int,
        minorClass: Int
    ) {
        var deviceInfoJson: JSONObject
        if (json.has(deviceId)) {
            deviceInfoJson = json.getJSONObject(deviceId)
            val timeline = deviceInfoJson.getJSONArray("connectionTimeline")
            val connection = JSONObject()
            connection.put("connectionTimestamp", connectionTimestamp)
            connection.put("disconnectionTimestamp", disconnectionTimestamp)
            timeline.put(connection)
            // getJSONObject and getJSONArray return the stored instances, so the array is already
            // changed in place; putting it back and re-putting deviceInfoJson below only store the
            // same references again.
            deviceInfoJson.put("connectionTimeline", timeline)
        } else {
            deviceInfoJson = JSONObject()
            val timeline = JSONArray()
            val connection = JSONObject()
            connection.put("connectionTimestamp", connectionTimestamp)
            connection.put("disconnectionTimestamp", disconnectionTimestamp)
            timeline.put(connection)
            deviceInfoJson.put("connectionTimeline", timeline)
            deviceInfoJson.put("minorClass", minorClass)
            deviceInfoJson.put("majorClass", majorClass)
        }
        json.put(deviceId, deviceInfoJson)
    }

    /**
     * Scores the trip from the events of its enabled detectors and saves the resulting
     * TripInsight, unless the trip already has one.
     */
    @JvmStatic
    fun calculateTripScore(context: Context, trip: Trip, dataStore: DataStore) {
        // An insight stored at the trip's start timestamp marks the trip as scored, so repeated
        // calls return without scoring again.
        val insight = getFirstResult(
                dataStore.getDataPoints(TripInsight::class.java, trip.timestamp, trip.timestamp, 1))
        if (insight != null) {
            // The score for the trip has already been calculated.
            return
        }
        val events = dataStore.getEvents(
                trip.timestamp,
                trip.timestampEnd,
                true /* includeAdditionalFields */)
        // Detectors come from the SDK config in the application context's shared preferences. They
        // are then narrowed to those that are available on this device and marked as production.
        val detectors = DetectorProvider.getDetectors(context,
                GallevoSharedPreferences.getInstance(context.applicationContext).getSdkConfig())
        val eventDetectorIds = getListOfEnabledEventDetectors(context, detectors, trip)
        val eventDataList = CEventDataList()
        // Each enabled detector gets an entry even when none of the trip's events match it, in
        // which case its event list is empty. Events from detectors that are not enabled never
        // reach the scorer.
        for (eventDetectorId in eventDetectorIds) {
            val eventData = CEventData()
            eventData.a(eventDetectorId)
            val eventList = CEventList()
            for (event in events) {
                // Events that CollisionEventHandler reports as a first callback are left out of
                // scoring.
                if (eventDetectorId == event.eventDetectorId &&
                        !CollisionEventHandler.isFirstCallback(event)) {
                    eventList.a(EventWrapper(event))
                }
            }
            eventData.a(eventList)
            eventDataList.a(eventData)
            GallevoLogger.debugTagged(
                    "GallevoScorer",
                    "calculateTripScore",
                    "Added " +
                            eventData.b().size() +
                            " events for detector_id: " +
                            eventData.a() +
                            " to eventDataList.")
        }
        // Country code, distance, non-idle time, both turn counts and the vehicle type mapped by
        // DetectionPolicy are the trip-level inputs. toShort keeps only the low 16 bits of each
        // turn count.
        val tripInfo = CTripInfo()
        tripInfo.a(trip.countryCode)
        tripInfo.a(trip.distance)
        tripInfo.a(trip.nonIdleTimeMillis)
        tripInfo.a(trip.numLeftTurns.toShort())
        tripInfo.b(trip.numRightTurns.toShort())
        tripInfo.a(DetectionPolicy.toSdkVehicleType(trip.vehicleType))
        // A new scorer is created on every call, logging at INFO level to JLoggerSink.
        val config = CTripScorer.Config()
        config.a(CLoggerConfig(LogLevel.LOGLEVEL_INFO, JLoggerSink.instance))
        val scorer = CTripScorer(config)
        val score = scorer.a(tripInfo, eventDataList)
        // Several scorer outputs are passed as a raw value followed by a star rating level from
        // DetectionPolicy. The insight carries trip.timestamp, which is where the check at the top
        // of this method looks.
        val tripInsight = TripInsight(
                score.j(),
                DetectionPolicy.toStarRatingLevel(score.i()),
                score.b(),
                DetectionPolicy.toStarRatingLevel(score.a()),
                score.d(),
                DetectionPolicy.toStarRatingLevel(score.c()),
                score.h(),
                DetectionPolicy.toStarRatingLevel(score.g()),
                score.f(),
                DetectionPolicy.toStarRatingLevel(score.e()),
                score.k(),
                trip.timestamp)
        GallevoLogger.debugTagged("GallevoScorer", "calculateTripScore", "Created %s", tripInsight.toString())
        dataStore.save(tripInsight)
        // The trip is marked as scored only after the insight has been saved.
        dataStore.markTripScored(true)
    }

    /**
     * Returns the ids of detectors that are both available and production, in input order; a
     * detector whose isProd is null counts as non-production.
     */
    private fun getListOfEnabledEventDetectors(
        context: Context,
        detectors: List<EnabledEventDetector>,
        trip: Trip
    ): ArrayList<String> {
        val eventDetectorIds = ArrayList<String>()
        // Availability is keyed by the public event type, so each internal type is first mapped
        // through DataTypeMapper. A missing or null map entry counts as unavailable.
        val availabilityMap = EventManager.getEventAvailability(context)
        for (zd in detectors) {
            val internalEventType = zd.eventType
            val publicEventType = DataTypeMapper.toGallevoEventType(internalEventType)

            // True if this detector is available, false otherwise.
            val available: Boolean = if (internalEventType == InternalEventType.PhoneTap) {
                // sdk_phone_tap_v2 is checked by PhoneScreenTapDetector; other phone tap detectors
                // use DetectionPolicy.
                if (zd.eventDetectorId == "sdk_phone_tap_v2") {
                    PhoneScreenTapDetector.isSupportedOnDevice(
                        context
                    )
                } else {
                    DetectionPolicy.isSupportedOnDevice(
                        internalEventType,
                        DeviceInfo.create(context),
                        context
                    )
                }
            } else if (internalEventType == InternalEventType.HardTurn) {
                // Hard turns count only when the trip has valid left and right turn counts.
                true == availabilityMap[publicEventType]
                        && trip.numLeftTurns >= 0 && trip.numRightTurns >= 0
            } else {
                true == availabilityMap[publicEventType]
            }

            if (available && true == zd.isProd) {
                eventDetectorIds.add(zd.eventDetectorId)
            }
        }
        return eventDetectorIds
    }

    /**
     * Adds up GpsUtils.distanceMeters between consecutive points from getTripTrail, so the GPS
     * points that getTripTrail adds at either end are counted too. Fewer than two points give 0.0.
     * Example: points A, B and C sum the distance from A to B and from B to C.
     */
    @JvmStatic
    fun getTripTrailDistance(dataStore: DataStore, trip: Trip): Double {
        val trail = getTripTrail(dataStore, trip.timestamp, trip.timestampEnd)
        var distance = 0.0
        for (i in 1 until trail.size) {
            distance += GpsUtils.distanceMeters(
                    trail[i - 1].latitude, trail[i - 1].longitude,
                    trail[i].latitude, trail[i].longitude)
        }
        return distance
    }


    /**
     * Returns the timestampEnd of the first phone tap found in descending order, plus 1, or
     * startTimestamp when the range holds no phone tap. Example: taps ending at 1000 and 5000 give
     * 5001.
     */
    @JvmStatic
    fun getTimestampAfterLastPhoneTap(dataStore: DataStore, startTimestamp: Long, endTimestamp: Long
    ): Long {
        var phoneTap: Event? = null
        val events = dataStore.getDataPoints(Event::class.java, startTimestamp, endTimestamp, -1,
                DataStore.SortOrder.DESC)
        for (event in events) {
            if (event.eventType == InternalEventType.PhoneTap) {
                phoneTap = event
                break
            }
        }
        if (phoneTap != null) {
            return phoneTap.timestampEnd + 1
        }
        return startTimestamp
    }

    /**
     * Returns the tripDetection section of the SDK config only for auto-started trips. A trip that
     * is not auto-started, a missing GallevoImpl2 instance or a missing config gives null.
     */
    @JvmStatic
    fun getTripConfig(trip: Trip, context: Context): TripDetectionSdkConfig? {
        val impl = GallevoImpl2.getInstance(context)
        if (impl == null) {
            return null
        }
        if (trip.isAutoStart) {
            return impl.database.getSdkConfig()?.tripDetection
        }
        return null
    }

    /**
     * Maps a stored end reason string to its DriveEndReason, or returns null if it is unknown.
     */
    @JvmStatic
    fun tripEndReasonFromString(endReason: String): DriveEndReason? {
        // Matching is exact and case-sensitive. Every listed reason is matched by its enum name
        // except BusinessHours, which is matched by the string BusinessHoursPause; any other
        // string gives null.
        return when (endReason) {
            DriveEndReason.DriveTimeout.name -> DriveEndReason.DriveTimeout
            DriveEndReason.EndedOnPause.name -> DriveEndReason.EndedOnPause
            DriveEndReason.PartialTrip.name -> DriveEndReason.PartialTrip
            DriveEndReason.FalseDetection.name -> DriveEndReason.FalseDetection
            DriveEndReason.LowDisplacement.name -> DriveEndReason.LowDisplacement
            DriveEndReason.Teardown.name -> DriveEndReason.Teardown
            DriveEndReason.WalkingDetector.name -> DriveEndReason.WalkingDetector
            "BusinessHoursPause" -> DriveEndReason.BusinessHours
            DriveEndReason.ManualStop.name -> DriveEndReason.ManualStop
            DriveEndReason.InvalidTrip.name -> DriveEndReason.InvalidTrip
            DriveEndReason.MaxTripTime.name -> DriveEndReason.MaxTripTime
            DriveEndReason.AutoOff.name -> DriveEndReason.AutoOff
            DriveEndReason.ManualStart.name -> DriveEndReason.ManualStart
            DriveEndReason.WalkingActivity.name -> DriveEndReason.WalkingActivity
            else -> null
        }
    }

    /**
     * Maps Period1, Period2 and Period3 one to one onto the public type; null and any other
     * internal period give null.
     */
    @JvmStatic
    fun toInsurancePeriod(
        gallevoPeriodValue: InsurancePeriod?
    ): GallevoInsurancePeriod? {
        if (gallevoPeriodValue != null) {
            when (gallevoPeriodValue) {
                InsurancePeriod.Period1 ->
                    return GallevoInsurancePeriod.Period1

                InsurancePeriod.Period2 ->
                    return GallevoInsurancePeriod.Period2

                InsurancePeriod.Period3 ->
                    return GallevoInsurancePeriod.Period3

                else ->
                    return null
            }
        }
        return null
    }

    /**
     * EU and US map to their internal counterparts; null and any other public region give null.
     */
    @JvmStatic
    fun toInternalRegion(publicRegion: GallevoRegion?): InternalRegion? {
        if (publicRegion != null) {
            when (publicRegion) {
                GallevoRegion.EU ->
                    return InternalRegion.EU

                GallevoRegion.US ->
                    return InternalRegion.US

                else -> {}
            }
        }
        return null
    }

    /**
     * Example: a mountFraction of 0.8 gives Mount because the test is inclusive, while 0.79 gives
     * Unknown.
     */
    @JvmStatic
    fun getMountType(trip: Trip): MountType {
        return if (trip.mountFraction >= MINIMUM_MOUNT_FRACTION_REQUIRED_FOR_MOUNT_TYPE) MountType.Mount else MountType.Unknown
    }

    // Minimum mount fraction required to declare a trip as a mount type.
    private const val MINIMUM_MOUNT_FRACTION_REQUIRED_FOR_MOUNT_TYPE = 0.8

    // Speeds at or above which an auto-started drive without a vehicle id is a high speed
    // vehicle trip.
    private const val HIGH_SPEED_VEHICLE_AVERAGE_SPEED_MPS: Double = 42.0
    /**
     * Compared with >= against trip.maxSpeed, just as the threshold above is compared against
     * trip.averageSpeed; in getTripType either one alone makes the trip HighSpeedVehicle.
     */
    private const val HIGH_SPEED_VEHICLE_MAX_SPEED_MPS: Double = 58.11
    /**
     * The test is inclusive, so a horizontalAccuracy of exactly 30 counts as accurate when
     * getTripTrail picks its end points.
     */
    private const val GPS_ACCURACY_THRESHOLD: Int = 30 // compared against horizontalAccuracy.
}
