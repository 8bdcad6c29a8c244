/*
 * Routes accident and near-accident events from the collision detector to the host app, to local
 * storage and to upload. handleAccidentEvent works out the callback stage and configuration to
 * decide whether an AccidentInfo is dispatched. It then saves the event, sets
 * dataStore.accidentDetected and, for events that match the raw-data level, copies buffered
 * samples from 10 s before to 15 s after the event into the store. Those samples come from the two
 * buffers fed by addRawAccelerometer and addAccidentMotion, so they must be added before the event
 * is handled. Final callbacks also start an upload, and each event that gets this far is
 * rebroadcast locally. sendMockAccident builds synthetic events and passes them through the same
 * handler.
 */
package com.gallevo.sdk.manager

import android.content.Context
import android.content.Intent
import com.gallevo.sdk.AccidentInfo
import com.gallevo.sdk.LocationPoint
import com.gallevo.sdk.GallevoAccidentConfidence
import com.gallevo.sdk.GallevoCollisionSeverity
import com.gallevo.sdk.GallevoDirectionOfImpact
import com.gallevo.sdk.GallevoMockAccidentConfiguration
import com.gallevo.sdk.GallevoVehicleType
import com.gallevo.sdk.cdetectorlib.CCollisionEvent
import com.gallevo.sdk.data.AccidentMotion
import com.gallevo.sdk.data.AccidentRawAccelerometer
import com.gallevo.sdk.data.Event
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.internal.AccidentLevel
import com.gallevo.sdk.internal.CallbackType
import com.gallevo.sdk.internal.DataPointBuffer
import com.gallevo.sdk.internal.DataStore
import com.gallevo.sdk.internal.DetectionPolicy
import com.gallevo.sdk.internal.EventManager
import com.gallevo.sdk.internal.GpsPriority
import com.gallevo.sdk.internal.InternalEventType
import com.gallevo.sdk.internal.JobScheduleUtils
import com.gallevo.sdk.internal.LocalBroadcastManager
import com.gallevo.sdk.internal.SdkConfigUtil
import com.gallevo.sdk.internal.SdkDispatcher
import com.gallevo.sdk.internal.TaskScheduler
import com.gallevo.sdk.internal.ZdHandlers
import com.gallevo.sdk.internal.GallevoImpl2
import com.gallevo.sdk.internal.GallevoLogger
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * dataStore receives saved events and samples, scheduler runs the upload task, and context is used
 * for preferences, dispatch and broadcasts.
 */
internal class CollisionEventHandler(
        private val dataStore: DataStore, private val scheduler: TaskScheduler,
        private val context: Context) {

    /**
     * Created with 150 and the element class; only filterRange reads it back, by timestamp window,
     * when an event qualifies for raw-data saving.
     */
    private val rawAccelerometerBuffer = DataPointBuffer(
            150, AccidentRawAccelerometer::class.java)
    private val motionBuffer = DataPointBuffer(150, AccidentMotion::class.java)

    /**
     * Only buffers the sample; it is persisted later, if an accident's window covers its
     * timestamp.
     */
    fun addRawAccelerometer(rawAccelerometer: AccidentRawAccelerometer) {
        rawAccelerometerBuffer.add(rawAccelerometer)
    }

    fun addAccidentMotion(motion: AccidentMotion) {
        motionBuffer.add(motion)
    }

    /**
     * Only Accident and NearAccident events are processed; any other type is logged and dropped
     * before anything is saved.
     */
    fun handleAccidentEvent(event: Event, eventTripStartTimestampMs: Long) {
        val accidentEventType: InternalEventType =
                when (event.eventType) {
                    InternalEventType.Accident, InternalEventType.NearAccident -> {
                        event.eventType
                    }
                    else -> {
                        GallevoLogger.debugTagged(TAG, "handleAccidentEvent",
                                "Cannot process event of type: ${event.eventType}")
                        return
                    }
                }

        // The C-side view supplies the callback kind, confidence number, vehicle type, severity
        // and impact direction used below.
        val collisionEvent = DetectionPolicy.toCCollisionEvent(event)

        // Events from the mock detector id take a short path: dispatch with their own callback
        // kind, save, and return. They skip config filtering, raw-sample saving, upload and the
        // local broadcast.
        if (event.eventDetectorId == MOCK_COLLISION_EVENT_DETECTOR_ID) {
            val accidentInfo = createAccidentInfo(context, collisionEvent,
                    event, eventTripStartTimestampMs)
            GallevoLogger.debugTagged(TAG, "handleFakeAccidentEvent",
                    "Broadcasting fake accident event: $event")
            SdkDispatcher.dispatchAccident(context, accidentInfo,
                    CallbackType.getCallback(collisionEvent))
            dataStore.save(event)
            return
        }

        val callbackType = CallbackType.getCallback(collisionEvent)
        val sharedPreferences = GallevoSharedPreferences.getInstance(context)
        val sdkConfig = sharedPreferences.getSdkConfig()
        val gallevoConfiguration = sharedPreferences.getGallevoConfiguration()
        // Requires a stored SDK config; the !! throws if getSdkConfig returns null.
        val metadata = sdkConfig!!.eventDetection
        val collisionMetadata = metadata?.v4Config
        val accidentConfig = collisionMetadata?.accidentConfigV2
        // Falls back to HighSeverityNearAccident whenever any level of the nested accident config
        // is missing.
        val accidentLevelForRawDataUpload =
                if (metadata != null && collisionMetadata != null && accidentConfig != null) {
                    accidentConfig.accidentLevelForRawDataUpload
                } else {
                    AccidentLevel.HighSeverityNearAccident
                }
        val isAccident = accidentEventType == InternalEventType.Accident
        // Low-confidence accidents (severity FNOL_LOW) are still saved, but the dispatch condition
        // below excludes them.
        val isLowConfidenceCollision =
                isAccident && event.severity == GpsPriority.FNOL_LOW.swigValue()
        // Defaults to true when config is missing, which makes the third callback the confirmation
        // and drops second accident callbacks.
        val sendMaxAccuracyConfirmationCallback =
                if (metadata != null && collisionMetadata != null && accidentConfig != null) {
                    accidentConfig.sendMaxAccuracyConfirmationCallback == true
                } else {
                    true
                }
        // Needs both the speeding-alert setting and the app's multiple-callback flag;
        // gallevoConfiguration is dereferenced only when the first test is true.
        val isMultipleCallbacksLogicEnabled =
                SdkConfigUtil.isSpeedingAlertEnabled(sdkConfig) &&
                        gallevoConfiguration!!.implementsMultipleAccidentCallbacks


        val isIntermediate = callbackType.isIntermediate()
        val isFinal = callbackType.isFinal()

        if (isAccident &&
                isIntermediate &&
                !isMultipleCallbacksLogicEnabled) {
            GallevoLogger.debugTagged(TAG, "handleAccidentEvent",
                    "Ignoring intermediate accident since config is disabled")
            return
        }

        // Applies to accidents and near-accidents alike: with the flag false, THIRD is never
        // processed.
        if (callbackType == CallbackType.THIRD &&
                !sendMaxAccuracyConfirmationCallback) {
            GallevoLogger.debugTagged(TAG, "handleAccidentEvent",
                    "Ignoring third collision/NC callback, as second is the confirmation")
            return
        }

        // Together with the previous check, the flag picks the confirmation: true keeps THIRD and
        // drops SECOND for accidents, false keeps SECOND and drops THIRD.
        if (isAccident &&
                callbackType == CallbackType.SECOND &&
                sendMaxAccuracyConfirmationCallback) {
            GallevoLogger.debugTagged(TAG, "handleAccidentEvent",
                    "Ignoring second collision callback since third is configured to be send")
            return
        }

        // && binds tighter than ||, so this reads: not low confidence, and either an accident or a
        // final near-accident with multiple callbacks enabled.
        if (!isLowConfidenceCollision &&
                (isAccident ||
                        isMultipleCallbacksLogicEnabled &&
                        isFinal)) {
            val accidentInfo = createAccidentInfo(context, collisionEvent,
                    event, eventTripStartTimestampMs)
            GallevoLogger.debugTagged(TAG, "handleAccidentEvent",
                    "Broadcasting accident callback of type: ${callbackType.name}, " +
                            "timestamp: ${event.timestamp} to application")
            // Before a non-intermediate accident's own callback, an extra FIRST is sent if the app
            // implements multiple callbacks. For an UNKNOWN kind that is enough; for a final kind
            // speeding alerts must also be off.
            if (!isIntermediate) {
                if (isAccident) {
                    if (callbackType == CallbackType.UNKNOWN) {
                        if (gallevoConfiguration!!.implementsMultipleAccidentCallbacks) {
                            SdkDispatcher.dispatchAccident(context, accidentInfo,
                                    CallbackType.FIRST)
                        }
                    } else if (callbackType.isFinal() &&
                            gallevoConfiguration!!.implementsMultipleAccidentCallbacks &&
                            !SdkConfigUtil.isSpeedingAlertEnabled(sdkConfig)) {
                        SdkDispatcher.dispatchAccident(context, accidentInfo,
                                CallbackType.FIRST)
                    }
                }
            }

            // The event's own callback type is always dispatched once the outer condition holds,
            // after any extra FIRST.
            SdkDispatcher.dispatchAccident(context, accidentInfo, callbackType)
        }

        // Every path that reaches here saves the event, whatever isFinal and the multiple-callback
        // setting are.
        if (!isFinal) {
            dataStore.save(event)
        } else {
            if (isMultipleCallbacksLogicEnabled) {
                dataStore.save(event)
            } else {
                dataStore.save(event)
            }
        }

        // Set before the raw-data filters, so events that stop below still mark an accident as
        // detected.
        dataStore.accidentDetected = true

        if (isIntermediate && isAccident) {
            // If it is final alone, do not skip
            return
        }
        // Only events matching the configured raw-data level continue to sample saving, upload and
        // broadcast.
        if (!DetectionPolicy.matchesFilter(accidentLevelForRawDataUpload, event)) {
            return
        }

        // Example: an event at 100000 ms selects samples from 90000 to 115000 ms.
        val timestampMsEvent = event.timestamp
        val filterStartTime = timestampMsEvent - WINDOW_BEFORE_MILLIS
        val filterEndTime = timestampMsEvent + WINDOW_AFTER_MILLIS

        // Each returned sample is saved individually; the log then reports the timestamps of the
        // first and last returned elements.
        val rawAccelerometersToSave =
                rawAccelerometerBuffer.filterRange(filterStartTime, filterEndTime)
        rawAccelerometersToSave.forEach { rawAccelerometer ->
            dataStore.save(rawAccelerometer)
        }
        val numRawPointsToSave = rawAccelerometersToSave.size
        if (numRawPointsToSave == 0) {
            GallevoLogger.debugTagged(TAG, "saveDataOnAccident", "No accidentRawAcc points found")
        } else {
            GallevoLogger.debugTagged(TAG, "saveDataOnAccident",
                    "Saved $numRawPointsToSave accidentRawAcc points from: " +
                            "${rawAccelerometersToSave[0].timestamp}, to: " +
                            "${rawAccelerometersToSave[numRawPointsToSave - 1].timestamp}")
        }

        // Same window and handling as the raw accelerometer samples.
        val motiosToSave =
                motionBuffer.filterRange(filterStartTime, filterEndTime)

        motiosToSave.forEach { it ->
            dataStore.save(it)
        }
        val numMotionPointsToSave = motiosToSave.size
        if (numMotionPointsToSave == 0) {
            GallevoLogger.debugTagged(TAG, "saveDataOnAccident", "No accident motion points found")
        } else {
            GallevoLogger.debugTagged(TAG, "saveDataOnAccident",
                    "Saved $numMotionPointsToSave accident motion points from: " +
                            "${motiosToSave[0].timestamp}, to: " +
                            "${motiosToSave[numMotionPointsToSave - 1].timestamp}")
        }

        dataStore.accidentDetected = true
        // The last argument is true only for intermediate near-accidents, since intermediate
        // accidents returned earlier.
        CollisionUploader.getInstance().saveRequests(dataStore, eventTripStartTimestampMs,
                isIntermediate && !isAccident)
        // Only final callbacks launch ActiveTripUploader for this event and trip, then schedule
        // the upload job.
        if (isFinal) {
            GallevoLogger.debugTagged(TAG, "uploadOnAccident",
                    "Scheduling accident summary upload on collision")
            CollisionUploader.getInstance()
            scheduler.launch(CollisionUploader.ActiveTripUploader(context,
                    dataStore, eventTripStartTimestampMs, event))
            JobScheduleUtils.scheduleUpload(context, scheduler)
        }

        // Here eventType is always Accident or NearAccident, because of the first check. The
        // broadcast carries the event, the trip start and event.data under the companion keys.
        when (event.eventType) {
            InternalEventType.NearAccident, InternalEventType.Accident -> {
                val intent = Intent(EventManager.intentActionFor(event.eventType))
                intent.putExtra(DATA_POINT_EXTRA_KEY, event)
                intent.putExtra(EVENT_TRIP_START_TIMESTAMP_EXTRA_KEY,
                        eventTripStartTimestampMs)
                intent.putExtra(EVENT_DATA_EXTRA_KEY, event.data)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            else -> {

            }
        }
    }

    //
    // Mock accident
    //

    fun sendMockAccident(
            mockAccidentConfiguration: GallevoMockAccidentConfiguration,
            tripStartTimestamp: Long, location: LocationPoint,
            mockAccidentTimestamp: Long, addDelayBetweenCallbacks: Boolean) {
        // Builds and handles the THIRD-stage mock event with the final confidence settings; it is
        // a Runnable so it can either be posted later or run at once.
        val sendFinalCallback = object : Runnable {
            override fun run() {
                val accidentEvent = DetectionPolicy.createMockAccidentEvent(
                        mockAccidentTimestamp,
                        mockAccidentConfiguration.finalCallbackConfidence,
                        location)
                handleAccidentEvent(
                        buildMockAccidentEvent(
                                accidentEvent,
                                mockAccidentConfiguration.finalCallbackConfidenceNumber,
                                CallbackType.THIRD,
                                mockAccidentConfiguration.vehicleType,
                                mockAccidentConfiguration.collisionSeverity,
                                mockAccidentConfiguration.directionOfImpact),
                        tripStartTimestamp
                )
            }
        }

        // With a delay, a FIRST-stage event with the potential confidence settings is handled now,
        // and the final one is posted after delayBetweenCallbacksSeconds (for example 5 becomes
        // 5000 ms). Without a delay, only the final event is handled, synchronously on the
        // caller's thread.
        if (addDelayBetweenCallbacks) {
            val intermediateAccidentEvent = DetectionPolicy.createMockAccidentEvent(
                    mockAccidentTimestamp,
                    mockAccidentConfiguration.potentialCallbackConfidence,
                    location)
            handleAccidentEvent(
                    buildMockAccidentEvent(
                            intermediateAccidentEvent,
                            mockAccidentConfiguration.potentialCallbackConfidenceNumber,
                            CallbackType.FIRST,
                            mockAccidentConfiguration.vehicleType,
                            mockAccidentConfiguration.collisionSeverity,
                            mockAccidentConfiguration.directionOfImpact),
                    tripStartTimestamp
            )
            ZdHandlers.postWithContextDelayed(context,
                    sendFinalCallback,
                    TimeUnit.SECONDS.toMillis(
                            mockAccidentConfiguration.delayBetweenCallbacksSeconds))
        } else {
            sendFinalCallback.run()
        }
    }

    /**
     * Round-trips the event through its C form so the mock values overwrite the detector fields.
     * confidenceNumber is narrowed with toShort, which keeps only the low 16 bits of values
     * outside the Short range.
     */
    private fun buildMockAccidentEvent(event: Event, confidenceNumber: Int,
                                       callbackType: CallbackType,
                                       vehicleType: GallevoVehicleType,
                                       collisionSeverity: GallevoCollisionSeverity,
                                       directionOfImpact: GallevoDirectionOfImpact):
            Event {
        val cEvent = DetectionPolicy.toCEvent(event)
        val cCollisionEvent = CCollisionEvent(cEvent)
        cCollisionEvent.confidenceNumber = confidenceNumber.toShort()
        cCollisionEvent.callbackKind = CallbackType.getCCallbackType(callbackType)
        cCollisionEvent.vehicleType = DetectionPolicy.toSdkVehicleType(
                DetectionPolicy.fromVehicleType(
                        vehicleType))
        cCollisionEvent.collisionSeverity = DetectionPolicy.toCCollisionSeverity(
                DetectionPolicy.fromCollisionSeverity(collisionSeverity))
        cCollisionEvent.directionOfImpact = DetectionPolicy.toCImpactDirection(directionOfImpact)
        return DetectionPolicy.fromCEvent(cCollisionEvent.cEvent, true)
    }

    companion object {
        private const val TAG = "CollisionEventHandler"
        private const val MOCK_COLLISION_EVENT_DETECTOR_ID = "mock_collision"
        private const val DATA_POINT_EXTRA_KEY = "DATA_POINT_EXTRA_KEY"
        private const val EVENT_TRIP_START_TIMESTAMP_EXTRA_KEY = "EventTripStartTimestamp"
        private const val EVENT_DATA_EXTRA_KEY = "EVENT_DATA_EXTRA_KEY"
        /**
         * A C confidence number of -1 makes createAccidentInfo derive the number from the
         * confidence level; 0 forces confidence INVALID with number 0.
         */
        private const val NO_CONFIDENCE_NUMBER: Short = -1
        private const val NO_VALUE_CONFIDENCE_NUMBER: Short = 0
        private const val HIGH_CONFIDENCE = 90
        private const val LOW_CONFIDENCE = 50

        /**
         * 10000 ms before and 15000 ms after the event timestamp bound the saved sample window.
         */
        private val WINDOW_BEFORE_MILLIS = TimeUnit.SECONDS.toMillis(10)
        private val WINDOW_AFTER_MILLIS = TimeUnit.SECONDS.toMillis(15)

        /**
         * Non-accident events return false without conversion; otherwise only a FIRST callback
         * kind yields true, and the other mappings all end in false.
         */
        @JvmStatic
        fun isFirstCallback(event: Event): Boolean {
            return (event.eventType == InternalEventType.Accident &&
                    when (DetectionPolicy.toCCollisionEvent(event).callbackKind) {
                        CCollisionEvent.CollisionCallbackKind.FIRST -> {
                            CallbackType.FIRST
                        }
                        CCollisionEvent.CollisionCallbackKind.SECOND -> {
                            CallbackType.SECOND
                        }
                        CCollisionEvent.CollisionCallbackKind.THIRD -> {
                            CallbackType.THIRD
                        }
                        CCollisionEvent.CollisionCallbackKind.UNKNOWN -> {
                            CallbackType.UNKNOWN
                        }
                        else -> {
                            CallbackType.UNKNOWN
                        }
                    } == CallbackType.FIRST)
        }


        /**
         * driveId is stored as the decimal string of the given value; callers here pass the trip
         * start timestamp. Location uses the event's start coordinates.
         */
        internal fun createAccidentInfo(
                context: Context, collisionEvent: CCollisionEvent,
                event: Event, driveId: Long): AccidentInfo {
            val sharedPreferences = GallevoSharedPreferences.getInstance(context)
            val accidentInfo = AccidentInfo()
            accidentInfo.driveId = driveId.toString()
            accidentInfo.location = LocationPoint(event.latitudeStart, event.longitudeStart)
            accidentInfo.timestampMillis = event.timestamp
            accidentInfo.sessionId = sharedPreferences.getSessionId()
            accidentInfo.trackingId = sharedPreferences.getTrackingId()
            accidentInfo.confidence =
                    DetectionPolicy.toAccidentConfidence(
                            GpsPriority.swigToEnum(event.severity))
            // accidentId is read from the "accidentId" key of event.data as JSON. If parsing fails
            // or the key is absent, it is built from the timestamp and the driver id, which is
            // null when no GallevoImpl2 instance exists.
            try {
                accidentInfo.accidentId =
                        JSONObject(event.data).getString("accidentId")
            } catch (exception: JSONException) {
                GallevoLogger.debugTagged("EventManagerUtil", "getAccidentIdFromEvent",
                        "Cannot fetch accidentId from accident event")
                accidentInfo.accidentId = DetectionPolicy.buildAccidentId(event.timestamp,
                        GallevoImpl2.peekInstance()?.database?.getDriverId())
            }
            val cConfidenceNumber = collisionEvent.confidenceNumber

            // Example: -1 with HIGH confidence gives 90, -1 with LOW or any other level gives 50,
            // 0 gives 0 with INVALID confidence, and 73 stays 73.
            when (cConfidenceNumber) {
                NO_CONFIDENCE_NUMBER -> {
                    accidentInfo.confidenceNumber =
                            when (accidentInfo.confidence) {
                                GallevoAccidentConfidence.HIGH -> {
                                    HIGH_CONFIDENCE
                                }
                                GallevoAccidentConfidence.LOW -> {
                                    LOW_CONFIDENCE
                                }
                                else -> {
                                    GallevoLogger.debugTagged(TAG, "getConfidenceNumber",
                                            "Cannot calculate confidenceNumber; defaulting to LOW. " +
                                                    "Unknown confidence: ${accidentInfo.confidence}")
                                    LOW_CONFIDENCE
                                }
                            }
                }
                NO_VALUE_CONFIDENCE_NUMBER -> {
                    accidentInfo.confidenceNumber = NO_VALUE_CONFIDENCE_NUMBER.toInt()
                    accidentInfo.confidence = GallevoAccidentConfidence.INVALID
                }
                else -> {
                    accidentInfo.confidenceNumber = cConfidenceNumber.toInt()
                }
            }

            // The vehicle type, severity and impact direction are converted from their C values
            // through DetectionPolicy into the public enums.
            accidentInfo.vehicleType =
                    DetectionPolicy.toVehicleType(
                            DetectionPolicy.fromSdkVehicleType(collisionEvent.vehicleType))
            accidentInfo.collisionSeverity =
                    DetectionPolicy.toCollisionSeverity(
                            DetectionPolicy.fromCCollisionSeverity(collisionEvent.collisionSeverity))
            accidentInfo.directionOfImpact =
                    DetectionPolicy.toDirectionOfImpact(collisionEvent.directionOfImpact)

            return accidentInfo
        }
    }
}
