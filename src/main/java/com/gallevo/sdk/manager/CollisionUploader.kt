/*
 * Keeps a per-trip list of collision upload requests, one per data type, and drains it from a
 * worker through an SqsUploader. saveRequests queues the missing requests for a trip; upload
 * treats trips older than the last request's trip as ended and sends those first, accident
 * summaries before the other types. The last trip is then sent as active only if a PartialTrip
 * exists for it. TripRequestUploader does the per-trip work and either deletes a request or
 * advances its watermark. ActiveTripUploader is a callback that sends one event's accident summary
 * for a trip still in progress.
 */
package com.gallevo.sdk.manager

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import com.gallevo.sdk.data.ClientSnapshot
import com.gallevo.sdk.data.Event
import com.gallevo.sdk.data.PartialTrip
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.internal.AccidentSummaryUploadTask
import com.gallevo.sdk.internal.Callback
import com.gallevo.sdk.internal.CallbackType
import com.gallevo.sdk.internal.CollisionUploadRequest
import com.gallevo.sdk.internal.Clock
import com.gallevo.sdk.internal.DataPoint
import com.gallevo.sdk.internal.DataStore
import com.gallevo.sdk.internal.DataType
import com.gallevo.sdk.internal.DataTypeMapper
import com.gallevo.sdk.internal.DetectionPolicy
import com.gallevo.sdk.internal.InternalEventType
import com.gallevo.sdk.internal.SqsUploader
import com.gallevo.sdk.internal.GallevoLogger
import com.gallevo.sdk.services.GallevoWorker
import kotlinx.coroutines.Job

internal class CollisionUploader private constructor() {

  companion object {
    /**
     * Created on the first getInstance call and kept until setInstance replaces it.
     */
    private var inst: CollisionUploader? = null

    @JvmStatic
    fun getInstance(): CollisionUploader {
      return inst ?: CollisionUploader().also { `inst` = it }
    }

    /** Replaces the shared uploader; teardown passes null so the next use starts afresh. */
    @JvmStatic
    fun setInstance(uploader: CollisionUploader?) {
      inst = uploader
    }

    /**
     * This order is also the order in which TripRequestUploader.upload walks a trip's requests, so
     * AccidentSummary is handled before the sensor data.
     */
    private val requestTypes =
        listOf(
            DataType.AccidentSummary,
            DataType.AccidentMotion,
            DataType.AccidentRawAccelerometer,
            DataType.Barometer,
            DataType.GPS,
            DataType.Motion)
  }

  /**
   * Adds a request for each type this trip lacks, so calling it again for the same trip adds
   * nothing; the single-point range reads only this trip's requests. New requests start at
   * watermark 0, and skipSummaryUpload leaves out the AccidentSummary request.
   */
  fun saveRequests(dataStore: DataStore, tripTimestamp: Long, skipSummaryUpload: Boolean) {
    GallevoLogger.debugTagged(
        "CollisionUploader",
        "saveNewCollisionRequests",
        "Saving collision upload request" + " for trip: $tripTimestamp")
    try {
      val existingRequests =
          dataStore.collisionUploadRequestDataStore.getAllRequests(tripTimestamp..tripTimestamp)
      for (dataType in requestTypes) {
        if (dataType == DataType.AccidentSummary && skipSummaryUpload) continue
        if (existingRequests.find { it.dataType == dataType } == null) {
          dataStore.collisionUploadRequestDataStore.saveRequest(
              CollisionUploadRequest(tripTimestamp, dataType, 0))
        }
      }
    } catch (e: SQLiteConstraintException) {
      GallevoLogger.debugTagged(
          "CollisionUploader",
          "saveNewCollisionRequests",
          "Cannot save duplicate collision requests for a trip: $tripTimestamp")
    }
    // Runs whether or not saving hit the constraint exception.
    dataStore.flush(true)
  }

  fun upload(
      context: Context,
      dataStore: DataStore,
      coroutineJob: Job,
      uploader: SqsUploader
  ): GallevoWorker.WorkerResult {
    GallevoLogger.debugTagged("CollisionUploader", "upload", "Collision uploader running")
    val allRequests = dataStore.collisionUploadRequestDataStore.getAllRequests()
    if (allRequests.isEmpty()) return GallevoWorker.WorkerResult.SUCCESS
    // The last returned request decides which trip may still be active.
    val maxTripTimestamp = allRequests.last().tripTimestamp
    val partialTrip =
        dataStore.getDataPoint(
            PartialTrip::class.java,
            maxTripTimestamp,
        )
    // Without a PartialTrip at that timestamp, every request, including the last trip's, goes down
    // the ended-trip path.
    if (partialTrip == null) {
      return uploadDataForEndedTrips(
          allRequests, dataStore, uploader, coroutineJob, context)
    }
    val endedTripRequests: MutableList<CollisionUploadRequest> = mutableListOf()
    for (request in allRequests) {
      // Strictly older trips only: with requests for trips 100, 100 and 250, the two 100 requests
      // go here and the 250 ones wait for the active pass.
      if (request.tripTimestamp < maxTripTimestamp) {
        endedTripRequests.add(request)
      }
    }
    var status =
        uploadDataForEndedTrips(endedTripRequests, dataStore, uploader, coroutineJob, context)
    // The active trip is attempted only after every ended trip succeeded and the job is still
    // running; otherwise the ended-trip status is returned.
    if (status == GallevoWorker.WorkerResult.SUCCESS && !coroutineJob.isCancelled) {
      val activeTripRequests: MutableList<CollisionUploadRequest> = mutableListOf()
      for (request in allRequests) {
        if (request.tripTimestamp == maxTripTimestamp) {
          activeTripRequests.add(request)
        }
      }
      // filterLogs true makes it upload up to the current time, skip the summary request and
      // advance watermarks instead of deleting requests.
      status =
          TripRequestUploader(
                  context,
                  dataStore,
                  partialTrip,
                  activeTripRequests,
                  coroutineJob,
                  dataStore.clientSnapshot,
                  true)
              .upload(uploader)
    }
    return status
  }

  private fun uploadDataForEndedTrips(
      processingRequests: List<CollisionUploadRequest>,
      dataStore: DataStore,
      uploaderFactory: SqsUploader,
      job: Job,
      context: Context
  ): GallevoWorker.WorkerResult {
    if (processingRequests.isEmpty()) return GallevoWorker.WorkerResult.SUCCESS
    val firstTripTimestamp = processingRequests.minOf { it.tripTimestamp }
    val lastTripTimestamp = processingRequests.maxOf { it.tripTimestamp }
    // Requests whose trip has no stored Trip in this span match no loop iteration and stay in the
    // store.
    val trips =
        dataStore.getDataPoints(
            Trip::class.java, firstTripTimestamp, lastTripTimestamp, -1)

    // Upload accident summaries before the other data types
    val clientSnapshot = dataStore.clientSnapshot
    // First pass sends summaries for every trip; its outcome does not feed the returned status.
    for (trip in trips) {
      val summaryRequest =
          processingRequests.find {
            it.tripTimestamp == trip.timestamp && it.dataType == DataType.AccidentSummary
          } ?: continue
      GallevoLogger.debugTagged(
          "CollisionUploader",
          "uploadDataForEndedTrips",
          "Uploading Accident Summary for $summaryRequest")
      TripRequestUploader(context, dataStore, trip, emptyList(), job, clientSnapshot, false)
          .uploadAccidentSummary(summaryRequest)
    }

    // Summary requests are removed so the second pass, which runs in ended-trip mode, does not
    // send them again.
    val allRequests =
        processingRequests.filter { it.dataType != DataType.AccidentSummary }
    var status = GallevoWorker.WorkerResult.SUCCESS
    for (trip in trips) {
      val requests = allRequests.filter { it.tripTimestamp == trip.timestamp }
      val tripRequestUploader =
          TripRequestUploader(context, dataStore, trip, requests, job, clientSnapshot, false)
      status = tripRequestUploader.upload(uploaderFactory)
      // Stops at the first trip that does not succeed; later trips wait for the next run.
      if (status != GallevoWorker.WorkerResult.SUCCESS) return status
    }
    return status
  }

  class ActiveTripUploader(
      private val context: Context,
      private val dataStore: DataStore,
      private val tripTimestamp: Long,
      private val event: Event
  ) : Callback<Job> {
    /**
     * getUploadWatermark returns -1 when no summary request exists. A watermark at or after the
     * event means it was already covered: with a watermark of 5000, an event at 4800 is skipped.
     */
    override fun accept(job: Job?) {
      val watermark =
          dataStore.collisionUploadRequestDataStore.getUploadWatermark(
              tripTimestamp, DataType.AccidentSummary)
      if (watermark == -1L) {
        GallevoLogger.debugTagged(
            "CollisionUploader\$ActiveTripUploader",
            "run",
            "No accident summary request found in db, returning")
        return
      }
      if (watermark >= event.timestamp) {
        GallevoLogger.debugTagged(
            "CollisionUploader\$ActiveTripUploader",
            "run",
            "Accident summary was already uploaded for this event, returning")
        return
      }

      // Reads a one-millisecond window and then requires an exact timestamp match.
      val trips =
          dataStore.getDataPoints(
              PartialTrip::class.java, tripTimestamp, tripTimestamp + 1, -1)
      val partialTrip =
          trips.firstOrNull { it.timestamp == tripTimestamp }
              ?: run {
                GallevoLogger.debugTagged(
                    "CollisionUploader\$ActiveTripUploader",
                    "run",
                    "No partial trip found, cannot upload accident summary for active trip")
                return
              }
      val tripRequestUploader =
          TripRequestUploader(
              context, dataStore, partialTrip, emptyList(), job!!, filterLogs = true)
      // Neither the summary watermark nor the request is updated here.
      tripRequestUploader.uploadEvent(event)
    }
  }

  private class TripRequestUploader(
      private val context: Context,
      private val dataStore: DataStore,
      private val trip: Trip,
      private val requests: List<CollisionUploadRequest>,
      private val coroutineJob: Job,
      private val snapshot: ClientSnapshot? = null,
      private val filterLogs: Boolean = false
  ) {

    private var summaryUploaded = false
    /**
     * Upper bound for every query: current time for an active trip, the trip's end decision time
     * for an ended one.
     */
    private val uploadToTimestamp =
        if (filterLogs) Clock.currentTimeMillis() else trip.tripEndDecisionTimestamp

    fun upload(uploader: SqsUploader): GallevoWorker.WorkerResult {
      // Without a client snapshot nothing is uploaded and the worker gets FAILURE.
      val snapshot = snapshot ?: return GallevoWorker.WorkerResult.FAILURE
      for (dataType in requestTypes) {
        if (coroutineJob.isCancelled) return GallevoWorker.WorkerResult.FAILURE
        val request = requests.find { it.dataType == dataType } ?: continue
        if (dataType == DataType.AccidentSummary) {
          if (!filterLogs) {
            uploadAccidentSummary(request)
          }
          continue
        }
        // Starts from the latest of three marks: with a snapshot mark of 0, trip start 1000 and
        // request watermark 1500, reading starts at 1500.
        val uploadFrom =
            maxOf(
                snapshot.getUploadWatermark(request.dataType),
                request.tripTimestamp,
                request.uploadWatermark)
        // Nothing new to send; the request is left in the store.
        if (uploadFrom >= uploadToTimestamp) {
          continue
        }
        val dataPoints =
            dataStore.getDataPoints(
                DataTypeMapper.classForDataType(request.dataType),
                uploadFrom,
                uploadToTimestamp,
                -1)
        val status = uploadRequest(uploader, request, dataPoints)
        if (status != GallevoWorker.WorkerResult.SUCCESS) return status
      }
      return GallevoWorker.WorkerResult.SUCCESS
    }

    fun uploadAccidentSummary(request: CollisionUploadRequest) {
      // Resumes after the last summary watermark, but never before the trip start.
      val uploadFrom = maxOf(request.uploadWatermark, request.tripTimestamp)
      // Upload only prod accidents
      val accidents =
          dataStore.getEventsOfType(
              uploadFrom,
              uploadToTimestamp,
              InternalEventType.Accident)
              .filter { it.prod }

      // Upload only final events
      val nearAccidents =
          dataStore.getEventsOfType(
              uploadFrom,
              uploadToTimestamp,
              InternalEventType.NearAccident)
              .filter {
                // Near accidents are kept only when their mapped callback type reports final.
                CallbackType.getCallback(DetectionPolicy.toCCollisionEvent(it)).isFinal()
              }

      val events = (accidents + nearAccidents)
      // Starts true so a request with no matching events is deleted.
      var uploaded = true
      for (event in events) {
        // The first failed event stops the loop; events already sent have moved the watermark
        // forward and the request is kept.
        uploaded = uploadEvent(event)
        if (!uploaded) {
          break
        }
        dataStore.collisionUploadRequestDataStore.updateWatermark(
            request.tripTimestamp, DataType.AccidentSummary, event.timestamp)
        summaryUploaded = true
      }
      if (uploaded) {
        dataStore.collisionUploadRequestDataStore.deleteRequest(
            request.tripTimestamp, DataType.AccidentSummary)
      }
      return
    }

    fun uploadEvent(event: Event): Boolean {
      // A null task from create counts as a failed upload.
      return AccidentSummaryUploadTask.create(context, dataStore, trip)?.uploadAccidentSummary(
          event, filterLogs, coroutineJob) ?: false
    }

    private fun uploadRequest(
        uploaderFactory: SqsUploader,
        request: CollisionUploadRequest,
        dataPoints: List<DataPoint>
    ): GallevoWorker.WorkerResult {
      // No data in the window means the request is complete, so it is removed.
      if (dataPoints.isEmpty()) {
        dataStore.collisionUploadRequestDataStore.deleteRequest(
            request.tripTimestamp, request.dataType)
        return GallevoWorker.WorkerResult.SUCCESS
      }
      // Up to three attempts; a result of -1 means the attempt failed, and after the third the
      // worker is asked to RETRY.
      for (retryAttempt in 0 until 3) {
        // Cancellation between attempts gives FAILURE, not RETRY.
        if (coroutineJob.isCancelled) return GallevoWorker.WorkerResult.FAILURE
        val uploaded = uploaderFactory.uploadDataPoints((dataPoints as MutableList<DataPoint>), coroutineJob)
        if (uploaded == -1L) continue
        GallevoLogger.debugTagged(
            "CollisionUploader\$TripRequestUploader",
            "uploadRequest",
            "Uploaded collision data for: $request, " + "till: $uploaded")
        // When processing an active trip, do not delete the request as there might be more data
        // on the queues
        if (filterLogs) {
          dataStore.collisionUploadRequestDataStore.updateWatermark(
              request.tripTimestamp, request.dataType, uploaded)
        } else {
          // A result equal to the last point's timestamp means everything was sent. With points at
          // 10, 20 and 30 and a result of 20, the watermark becomes 20 and the next run starts
          // there.
          if (uploaded == dataPoints.last().timestamp) {
            GallevoLogger.debugTagged(
                "CollisionUploader\$TripRequestUploader",
                "uploadRequest",
                "Deleting request: $request")
            // If the request has been uploaded completely, then delete
            dataStore.collisionUploadRequestDataStore.deleteRequest(
                request.tripTimestamp, request.dataType)
          } else {
            dataStore.collisionUploadRequestDataStore.updateWatermark(
                request.tripTimestamp, request.dataType, uploaded)
          }
        }
        return GallevoWorker.WorkerResult.SUCCESS
      }
      GallevoLogger.debugTagged(
          "CollisionUploader\$TripRequestUploader",
          "uploadRequest",
          "Collision upload attempts exhausted, skipping upload.")
      return GallevoWorker.WorkerResult.RETRY
    }
  }
}
