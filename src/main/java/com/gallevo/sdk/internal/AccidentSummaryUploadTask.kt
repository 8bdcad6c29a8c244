/*
 * Builds an accident summary for an accident or near-accident event on a trip, shrinks it until
 * its serialized size fits a byte limit, and sends it through an SQS uploader with a fixed number
 * of tries. The one entry point, uploadAccidentSummary, passes a chain of gates before building
 * anything: the manifest switch, the event type, the stored SDK config, the per-type upload config
 * and the replay start time. Trimming changes the single summary in place, and the size check
 * reads that same object through a one-item list, so each removal is seen by the next check.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.data.AccidentSummary
import com.gallevo.sdk.data.Event
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.database.GallevoSharedPreferences
import kotlinx.coroutines.Job
import java.util.Collections

/**
 * Holds one trip and one uploader; create() returns null when SqsUploader.createInstance gives
 * none, so callers must handle a missing task.
 */
internal class AccidentSummaryUploadTask(
    private val context: Context,
    private val dataStore: DataStore,
    private val trip: Trip,
    private val uploader: SqsUploader,
) {
    companion object {
        /** The task for the trip, or null when no uploader can be made (see SqsUploader). */
        fun create(context: Context, dataStore: DataStore, trip: Trip): AccidentSummaryUploadTask? =
            SqsUploader.createInstance(context)?.let { AccidentSummaryUploadTask(context, dataStore, trip, it) }
    }


    /**
     * Used both as the attempt count passed to createAccidentSummary and as the number of upload
     * tries in the loop below.
     */
    private val maxAttempts = 3

    /**
     * Returns true on success and on every deliberate skip, and false when the SDK config is
     * absent, the replay start is -1, the summary cannot be created, or every upload try returns
     * zero or less.
     */
    fun uploadAccidentSummary(event: Event, immediate: Boolean,
                              coroutineJob: Job): Boolean {

        if (ManifestFlags.isUploadDisabled(context)) {
            GallevoLogger.debugTagged(
                "AccidentSummaryUploadTask", "run",
                "Skipping accident summary upload since all upload is disabled in Manifest")
            // Returning true reports a disabled upload as handled rather than as a failure.
            return true
        }

        // skip sending accident summary data if the event is not a potential collision
        if (event.eventType != InternalEventType.Accident
            && !DetectionPolicy.isHighConfidenceNearAccident(event)) {
            // Only Accident events or high-confidence near-accidents go further; any other event
            // counts as handled.
            return true
        }

        // Fetching the sdkConfig to get accidentSummary upload trigger details
        val sdkConfig = GallevoSharedPreferences.getInstance(context).getSdkConfig() ?: return false

        val uploadConfigList = sdkConfig.upload?.enabledTypesUploadConfig

        // Uses the first entry whose dataType is AccidentSummary; a missing entry or a null upload
        // config is treated as disabled and returns true.
        val accidentSummaryUploadConfig = uploadConfigList?.firstOrNull { config ->
            config.dataType == DataType.AccidentSummary
        } ?: run {
            GallevoLogger.debugTagged("AccidentSummaryUploadTask", "run",
                "Skipping accident summary upload since it's disabled in config")
            return true
        }

        // check for replay and tstart in remote config
        val replayStartTime = TripReplayGate
            .computeReplayStart(accidentSummaryUploadConfig, DeviceState.capture(context, sdkConfig.upload))
        // A replay start of -1 is reported as a failure, unlike the skips above, which return
        // true.
        if (replayStartTime == -1L) {
            return false
        }

        // Only trips that began at or before the replay start are uploaded; with a replay start of
        // 1000 and a trip timestamp of 1500, the call returns true without uploading.
        if (trip.timestamp > replayStartTime) {
            return true
        }

        // get accident summary
        val accidentSummaryList = mutableListOf<AccidentSummary>()
        // A null summary ends the call with false.
        val accidentSummary = AccidentSummary
            .createAccidentSummary(event, dataStore, trip, immediate,
                maxAttempts)
            ?: return false
        accidentSummaryList.add(accidentSummary)

        // upload accident summary if it's not too big
        // try minimizing its size by removing trip trail
        val fitAccidentSummarySize: AccidentSummary? = run {
            // Each step discards more data and rechecks the size, stopping at the first fit: trip
            // trail, events before the cutoff, all events, GPS, then raw accelerometer and motion
            // data.
            if (isLengthUnderLimit(accidentSummaryList)) { return@run accidentSummary }
            accidentSummary.tripTrail.clear()
            if (isLengthUnderLimit(accidentSummaryList)) { return@run accidentSummary }

            // Events stamped at or after the summary timestamp minus TWENTY_MINS_MILLIS are kept.
            val limitedEventsListStartTime = accidentSummary.timestamp - AccidentSummary.TWENTY_MINS_MILLIS
            accidentSummary.events =
                accidentSummary.events.filter { it.timestamp >= limitedEventsListStartTime } as MutableList<Event>
            if (isLengthUnderLimit(accidentSummaryList)) { return@run accidentSummary }

            accidentSummary.events = Collections.emptyList()
            if (isLengthUnderLimit(accidentSummaryList)) { return@run accidentSummary }

            // empty gps data
            accidentSummary.collisionSensorData.gpsList = Collections.emptyList()
            if (isLengthUnderLimit(accidentSummaryList)) { return@run accidentSummary }

            // empty raw accelerometer data
            accidentSummary.collisionSensorData.rawAccelerometerList = Collections.emptyList()
            // Both lists are cleared before a single check, so they are always dropped together.
            accidentSummary.collisionSensorData.accidentMotionList = Collections.emptyList()
            if (isLengthUnderLimit(accidentSummaryList)) { return@run accidentSummary }

            // still too big, skipping upload
            null
        }

        // A summary that still does not fit is dropped, and the call returns true without trying
        // an upload.
        fitAccidentSummarySize ?: run {
            GallevoLogger.debugTagged("AccidentSummaryUploadTask", "run",
                "Accident summary too big even after trimming data, " +
                "skipping upload")
            return true
        }

        // upload accidentSummary data point
        var uploadSuccess = false
        val uploadType = if (immediate) { "immediate" } else { "final" }
        val fitAccidentSummaryList = mutableListOf<AccidentSummary>()
        fitAccidentSummaryList.add(fitAccidentSummarySize)

        // Makes up to three tries, back to back with no delay; the first result above zero counts
        // as success and stops the loop.
        for (i in 0 until maxAttempts) {
            val result = uploader.uploadDataPoints(
                fitAccidentSummaryList, coroutineJob)

            if (result > 0) {
                uploadSuccess = true
                break
            }
        }

        // log the result of uploading
        if (uploadSuccess) {
            GallevoLogger.debugTagged("AccidentSummaryUploadTask", "run",
                "Successfully uploaded $uploadType accident summary " +
                "for event: $event in trip: ${trip.timestamp}")
        } else {
            GallevoLogger.debugTagged("AccidentSummaryUploadTask", "run",
                "Failed to upload $uploadType accident summary for " +
                "event: $event in trip: ${trip.timestamp}")
        }
        return uploadSuccess
    }

    private fun isLengthUnderLimit(accidentSummaryList: List<AccidentSummary>): Boolean {
        val accidentSummaryLengthBytes = uploader.serializedLength(accidentSummaryList)
        // The limit is strict, so exactly 256000 bytes fails. The size is measured on the one-item
        // list, the same shape that uploadDataPoints receives.
        return accidentSummaryLengthBytes < 256000 // in bytes
    }
}
