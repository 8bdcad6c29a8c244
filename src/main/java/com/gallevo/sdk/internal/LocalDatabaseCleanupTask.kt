/*
 * Prunes the SDK's local data store in one pass: it first derives shared cutoffs from trip
 * analysis state, pending callbacks, upload watermarks and pending accident-summary requests, then
 * for each event class deletes points up to the smaller of the shared cutoff and that class's own
 * watermark. Most classes then get a second, config-driven deletion by retention, expiration and
 * driving-duration limits, plus removal of data lying in the gaps between trips. Stored last-trip
 * records and the debug data store are pruned by the same rules at the end. Cancellation of the
 * job is checked between steps and ends the run with FAILURE.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.data.AccidentSummary
import com.gallevo.sdk.data.ClientSnapshot
import com.gallevo.sdk.data.Driver
import com.gallevo.sdk.data.PartialTrip
import com.gallevo.sdk.data.SdkHealth
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.data.TripSummary
import com.gallevo.sdk.data.TripTimestampPoint
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.services.GallevoWorker
import kotlinx.coroutines.Job
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import com.gallevo.sdk.internal.Clock.currentTimeMillis

internal class LocalDatabaseCleanupTask(
  private val context: Context,
  private val dataStore: DataStore
) {
  companion object {
    @JvmField
    val TRIP_GAP_MILLIS = TimeUnit.MINUTES.toMillis(10)

    @JvmStatic
    fun getNonTripIntervals(
      tripTimestampPoints: ArrayList<TripTimestampPoint>,
      cutOffTime: Long
    ): List<TimeRange> {
      val nonTripIntervals: MutableList<TimeRange> = ArrayList(0)
      var prevTripEndTime: Long = 0
      var point: TripTimestampPoint
      val size = tripTimestampPoints.size
      var i = 0
      while (i < size) {
        point = tripTimestampPoints[i]
        // Stopping at the first point past the cutoff skips all later points only if the list is
        // in ascending timestamp order.
        if (point.timestamp > cutOffTime) {
          break
        }
        val endTimeWithTripEndGap = point.timestamp - TRIP_GAP_MILLIS
        if (prevTripEndTime < endTimeWithTripEndGap) {
          nonTripIntervals.add(TimeRange(prevTripEndTime, endTimeWithTripEndGap))
        }
        prevTripEndTime = point.timestampEnd + TRIP_GAP_MILLIS
        i++
      }
      // The closing gap runs from the last padded trip end; with no trip points the result is the
      // single range [0, cutOffTime - 10 min] when cutOffTime is more than ten minutes.
      val endTimeWithTripEndGap = cutOffTime - TRIP_GAP_MILLIS
      if (prevTripEndTime < endTimeWithTripEndGap) {
        nonTripIntervals.add(TimeRange(prevTripEndTime, endTimeWithTripEndGap))
      }
      return nonTripIntervals
    }
  }

  fun cleanUp(coroutineJob: Job): GallevoWorker.WorkerResult {
    val config = GallevoSharedPreferences.getInstance(context).getSdkConfig()
    // The !! throws when no SDK config is stored; a config without a datastore section falls back
    // to a default-built DatastoreConfig.
    val datastoreConfig = config!!.datastoreConfig ?: DatastoreConfig.DatastoreConfigBuilder().build()
    val cutoffTimestamp = currentTimeMillis()
    val tripMetadata = dataStore.getClientSnapshot()

    val allTripPoints = dataStore.getDataPoints(
        TripTimestampPoint::class.java, 0L,
        cutoffTimestamp, -1
    )
    val loadCallbacks = dataStore.getCallbackQueue()?.loadCallbacks()
    val laggingFileTimestamp =
      if (loadCallbacks.isNullOrEmpty()) Long.MAX_VALUE else loadCallbacks.sortedWith(
          EntryComparator<SdkCallbackRecord>()
      ).first().timestamp - 1

    var allValidTripsCutOff: Long = Long.MAX_VALUE
    val validTrips = dataStore.getDataPoints(
        Trip::class.java, 0L,
        cutoffTimestamp, -1
    ).filter { t -> t.isValid }
    // Walks valid trips from the last index back to find the latest ANALYZED one. Example: A
    // analyzed, B and C not gives the cutoff B.timestamp - 1, keeping B and C; if the last trip is
    // analyzed the cutoff stays Long.MAX_VALUE.
    for (i in validTrips.indices.reversed()) {
      val trip = validTrips[i]
      if (trip.state == Trip.TripState.ANALYZED) {
        allValidTripsCutOff = if (i == validTrips.size - 1) {
          allValidTripsCutOff
        } else {
          // Keep the data of the trips after the latest analyzed one.
          validTrips[i + 1].timestamp - 1
        }
        break
      } else {
        // No analyzed trip found: keep everything from the oldest valid trip on.
        if (i == 0) {
          allValidTripsCutOff = validTrips[0].timestamp - 1
        }
        if (i - 1 < 0) {
          break
        }
      }
    }

    val cleanupUntilTimestamp: Long
    // Long.MAX_VALUE marks an unset limit, and min never picks it while the other is set.
    if (allValidTripsCutOff != Long.MAX_VALUE || laggingFileTimestamp != Long.MAX_VALUE
    ) {
      // pick min of two values
      cleanupUntilTimestamp = min(allValidTripsCutOff, laggingFileTimestamp)
    } else {

      // With neither limit set, data is kept from the last partial trip on, else from one before
      // the running instance's start timestamp, else up to now.
      val partialTrips = dataStore.getDataPoints(
          PartialTrip::class.java, 0L, cutoffTimestamp,
          -1
      )
      cleanupUntilTimestamp = if (partialTrips.isNotEmpty()) {
        if (partialTrips.size > 1) {
          GallevoLogger.debugTagged(
              "LocalDatabaseCleanupTask",
              "getCutOffTimestampBasedOnRetentionCriteria",
              partialTrips.size.toString() + " partial trips found. " + "Expected only one"
          )
        }
        partialTrips.last().timestamp - 1
      } else {
        GallevoImpl2.peekInstance()?.startTimestamp?.minus(1)
            ?: cutoffTimestamp
      }
    }

    val allTripSummaryCutOff = run {
      val lastTripSummaryUploadTimestamp = tripMetadata.getUploadWatermark(
          DataTypeMapper.dataTypeForClass(
              TripSummary::class.java
          )
      )
      // A zero upload watermark means nothing is cleared on behalf of trip summaries.
      val tSummary = if (lastTripSummaryUploadTimestamp == 0L) {
        0L
      } else {
        // Takes the single latest trip starting at or before the watermark; its data can go up to
        // one before the later of its end and its end-decision time, and without such a trip the
        // watermark itself is used.
        val lastUploadedTrip = dataStore.getDataPoints(
            Trip::class.java, 0L,
            lastTripSummaryUploadTimestamp, 1, DataStore.SortOrder.DESC
        )
        if (lastUploadedTrip.isNotEmpty()) {
          max(
              lastUploadedTrip[0].timestampEnd,
              lastUploadedTrip[0].tripEndDecisionTimestamp
          ) - 1
        } else {
          lastTripSummaryUploadTimestamp
        }
      }
      tSummary
    }

    val accidentSummaryRequest = dataStore.getCollisionUploadRequestDataStore().getAllRequests()
        .firstOrNull { it.dataType == DataType.AccidentSummary }
    // With a pending accident-summary request, data is kept from twenty minutes before that trip
    // or from its upload watermark, whichever is earlier; otherwise this limit is now.
    val allPartTripSummaryCutOff = if (accidentSummaryRequest == null) {
      cutoffTimestamp
    } else {
      min(
          accidentSummaryRequest.tripTimestamp - AccidentSummary.TWENTY_MINS_MILLIS,
          accidentSummaryRequest.uploadWatermark - 1
      )
    }
    for (dataClass in DataTypeMapper.getEventClasses()) {
      // Clean up data already covered by the client snapshot watermarks.
      if (coroutineJob.isCancelled) {
        return GallevoWorker.WorkerResult.FAILURE
      }
      val dataType = DataTypeMapper.dataTypeForClass(
          dataClass
      )
      val watermark: Long
      // A -1 watermark leaves the range 0 to -1, so trip points are not removed in this step;
      // ClientSnapshot keeps only the current snapshot and older ones go.
      if (dataClass == TripTimestampPoint::class.java) {
        watermark = -1L
      } else if (dataClass == ClientSnapshot::class.java) {
        watermark = tripMetadata.timestamp - 1
      } else if (dataClass == Driver::class.java) {
        // Driver data is removed only once uploaded, and the latest saved point is always kept.
        val feedbackDataCleanUpWatermark = min(
            tripMetadata.getUploadWatermark(dataType),
            tripMetadata.getMaxSavedTimestamp(dataType) - 1
        )
        watermark = feedbackDataCleanUpWatermark
      } else if (dataClass == SdkHealth::class.java) {
        val sdkHealthRetentionMillis = SdkConfigUtil.getRetentionMillis(config)
        // Without a configured retention only cleanupUntilTimestamp applies; otherwise the later
        // of upload watermark and retention boundary, so health data past retention goes even if
        // not uploaded. Example: now 100h, retention 48h, watermark 30h gives 52h.
        watermark = if (sdkHealthRetentionMillis == null) {
          Long.MAX_VALUE
        } else {
          max(
              tripMetadata.getUploadWatermark(dataType),
              cutoffTimestamp - sdkHealthRetentionMillis.toLong()
          )
        }
      } else {
        watermark = run {
          // Starts unbounded and is narrowed by each rule that applies to the class; if none
          // applies it stays Long.MAX_VALUE.
          var usefulDataCleanUpWatermark = Long.MAX_VALUE
          if (TripSummary.isPartOfTripSummary(
                  dataClass
              )
          ) {
            usefulDataCleanUpWatermark = min(usefulDataCleanUpWatermark, allTripSummaryCutOff)
          }
          if (SdkConfigUtil.isOverrideEnabled(config) && TripSummary.isPartOfTripSummarySensorJoin(dataClass)) {
            val sensorJoinWatermark = tripMetadata.tripSummarySensorJoinWatermark
            // A zero sensor-join watermark forces 0, overriding any limit set above.
            usefulDataCleanUpWatermark = if (sensorJoinWatermark == 0L) {
              0L
            } else {
              min(usefulDataCleanUpWatermark, sensorJoinWatermark - 1)
            }
          }

          if (AccidentSummary.isPartOfAccidentSummary(
                  dataClass
              )
          ) {
            usefulDataCleanUpWatermark = min(
                usefulDataCleanUpWatermark,
                allPartTripSummaryCutOff
            )
          }

          if (dataType != null && DataTypeMapper.getDataTypes().contains(dataType)
          ) {
            if (DataType.TripSummary == dataType) {
              // Trip summaries are also held back to the smallest nonzero sensor snippet upload
              // watermark; zero watermarks are skipped.
              var sensorSnippetUploadLimit = Long.MAX_VALUE
              for (sensorSnippetType in SensorDataUploader.getSensorTypes()) {
                val sensorSnippetUploadWatermark =
                  tripMetadata.getUploadWatermark(
                      sensorSnippetType
                  )
                if (sensorSnippetUploadWatermark != 0L) {
                  sensorSnippetUploadLimit = min(
                      sensorSnippetUploadLimit,
                      sensorSnippetUploadWatermark
                  )
                }
              }
              usefulDataCleanUpWatermark = min(
                  usefulDataCleanUpWatermark,
                  sensorSnippetUploadLimit
              )
            }
            usefulDataCleanUpWatermark =
              min(
                  usefulDataCleanUpWatermark,
                  tripMetadata.getUploadWatermark(dataType)
              )
          }
          usefulDataCleanUpWatermark
        }
      }

      var eventWatermark = cleanupUntilTimestamp
      // An unbounded class watermark leaves cleanupUntilTimestamp as the only limit.
      if (watermark != Long.MAX_VALUE) {
        // if a valid watermark is found than data cleanup limit is
        // min(time range limit, rigtful data clean up limit)
        eventWatermark = min(cleanupUntilTimestamp, watermark)
      }

      val count = dataStore.deleteDataPoints(
          dataClass, 0L, eventWatermark,
          2000
      )
      if (count > 0) {
        GallevoLogger.debugTagged(
            "LocalDatabaseCleanupTask",
            "cleanupDataBasedOnSnapshotWatermarks",
            count.toString() + " " + dataClass.simpleName
                    + " points cleaned up based on client snapshot watermarks upto timestamp: "
                    + eventWatermark
                    + " "
        )
      }

      // Snapshots, health and driver data are pruned only by watermarks, never by the config
      // limits below.
      if (!(
              dataClass == ClientSnapshot::class.java || dataClass == SdkHealth::class.java ||
                  dataClass == Driver::class.java
              )
      ) {
        if (coroutineJob.isCancelled) {
          return GallevoWorker.WorkerResult.FAILURE
        }
        // maxAgeLimit is the minimum-retention boundary capped by cleanupUntilTimestamp,
        // minAgeLimit is the expiration boundary and configCutOff the driving-duration cut.
        val maxAgeLimit = getCutOffForMaxAge(dataClass, cutoffTimestamp, datastoreConfig, cleanupUntilTimestamp)
        var minAgeLimit = getCutOffForMinAge(dataClass, cutoffTimestamp, datastoreConfig)
        var configCutOff = getCutOffForDurationLimit(dataClass, datastoreConfig, allTripPoints)
        // Other classes use min(max(expiration, duration), retention). Example: now 100h,
        // expiration 72h, duration cut 30h, retention 24h gives min(max(28h, 30h), 76h) = 30h;
        // trip points use only the duration cut.
        if (dataClass != TripTimestampPoint::class.java) {
          minAgeLimit = max(minAgeLimit, configCutOff)
          configCutOff = min(minAgeLimit, maxAgeLimit)
        }
        val configCount = dataStore.deleteDataPoints(
            dataClass, 0L, configCutOff,
            2000
        )
        if (configCount > 0) {
          GallevoLogger.debugTagged(
              "LocalDatabaseCleanupTask",
              "cleanupDataBasedDataStoreCleanupConfig",
              configCount.toString() + " " + dataClass.simpleName
                      + " points cleaned up based on clean up config upto timestamp: "
                      + configCutOff
          )
        }

        // Gaps between trips are then cleared up to maxAgeLimit, so off-trip data goes once past
        // retention while trip data waits for configCutOff.
        for (eventRangeToDelete in getNonTripIntervals(
            allTripPoints, maxAgeLimit
        )) {
          if (coroutineJob.isCancelled) {
            return GallevoWorker.WorkerResult.FAILURE
          }
          dataStore.deleteDataPoints(
              dataClass, eventRangeToDelete.start,
              eventRangeToDelete.end, 2000
          )
        }
      }
    }

    val gallevoSharedPreferences = GallevoSharedPreferences.getInstance(
        context
    )
    val lastTripWithVehicleTag = gallevoSharedPreferences.getLastTripWithVehicleTag()
    val lastTripWithoutVehicleTag = gallevoSharedPreferences.getLastTripWithoutVehicleTag()

    // Drop the stored last trips once they are older than the trip summary min age cutoff.
    val lastTripTimestampLimit = getCutOffForMinAge(TripSummary::class.java, cutoffTimestamp, datastoreConfig)
    if (lastTripWithVehicleTag != null && lastTripWithVehicleTag.tripEndLocationTimestamp < lastTripTimestampLimit) {
      gallevoSharedPreferences.setLastTripWithVehicleTag(null)
    }
    if (lastTripWithoutVehicleTag != null && lastTripWithoutVehicleTag.tripEndLocationTimestamp < lastTripTimestampLimit) {
      gallevoSharedPreferences.setLastTripWithoutVehicleTag(null)
    }

    if (coroutineJob.isCancelled) {
      return GallevoWorker.WorkerResult.FAILURE
    }
    val watermarksDao = dataStore.getDebugDataStore()

    // A null class applies only the default settings, as no per-type override can match.
    val watermarksMaxAgeCutOff =
      getCutOffForMaxAge(null, cutoffTimestamp, datastoreConfig, cleanupUntilTimestamp)
    val watermarksCutOff =
      min(
          max(
              getCutOffForMinAge(null, cutoffTimestamp, datastoreConfig),
              getCutOffForDurationLimit(
                  null, datastoreConfig, allTripPoints
              )
          ),
          watermarksMaxAgeCutOff
      )

    watermarksDao.deleteOlderThan(watermarksCutOff)
    for (eventRangeToDelete in getNonTripIntervals(
        allTripPoints, watermarksMaxAgeCutOff
    )) {
      if (coroutineJob.isCancelled) {
        return GallevoWorker.WorkerResult.FAILURE
      }
      watermarksDao.deleteBetween(
          eventRangeToDelete.start, eventRangeToDelete.end
      )
    }
    return GallevoWorker.WorkerResult.SUCCESS
  }

  private fun getCutOffForMaxAge(
    eventClass: Class<out DataPoint>?,
    currentTimestamp: Long,
    datastoreConfig: DatastoreConfig,
    allTripCutoff: Long
  ): Long {
    var maxRetentionDurationHours: Number? = datastoreConfig.defaultMinRetentionHours
    if (eventClass != null) {
      val timeConfigForEvent = datastoreConfig.androidCleanupConfigs?.firstOrNull {
        it.minRetentionHours != null && it.dataType != null &&
            it.dataType == DataTypeMapper.dataTypeForClass(eventClass)
      }
      if (timeConfigForEvent != null) {
        maxRetentionDurationHours = timeConfigForEvent.minRetentionHours
      }
    }
    val retentionTimestamp = currentTimestamp - TimeUnit.HOURS.toMillis(
        maxRetentionDurationHours!!.toLong()
    )
    return min(retentionTimestamp, allTripCutoff)
  }

  private fun getCutOffForMinAge(
    eventClass: Class<out DataPoint>?,
    currentTimestamp: Long,
    datastoreConfig: DatastoreConfig
  ): Long {
    var minRetentionDuration: Number? = datastoreConfig.defaultExpirationHours
    if (eventClass != null) {
      val timeConfigForEvent = datastoreConfig.androidCleanupConfigs?.firstOrNull {
        it.expirationHours != null && it.dataType != null &&
            it.dataType == DataTypeMapper.dataTypeForClass(eventClass)
      }
      if (timeConfigForEvent != null) {
        minRetentionDuration = timeConfigForEvent.expirationHours
      }
    }
    return currentTimestamp - TimeUnit.HOURS.toMillis(
        minRetentionDuration!!.toLong()
    ) - 1
  }

  private fun getCutOffForDurationLimit(
    eventClass: Class<out DataPoint>?,
    datastoreConfig: DatastoreConfig,
    scannedTripIntervals: ArrayList<TripTimestampPoint>
  ): Long {
    val durationLimitInSecs: Long
    // Trip points take the largest driving limit among the default and every config with a data
    // type, whatever that type is.
    if (eventClass == TripTimestampPoint::class.java) {
      var drivingDuration = datastoreConfig.defaultDrivingDurationLimitHours!!.toShort()
      val androidCleanupConfig = datastoreConfig.androidCleanupConfigs
      if (androidCleanupConfig != null) {
        for (timeConfig in androidCleanupConfig) {
          if (timeConfig.drivingDurationLimitHours != null && timeConfig.dataType != null && timeConfig.drivingDurationLimitHours!!.toInt() > drivingDuration
          ) {
            drivingDuration = timeConfig.drivingDurationLimitHours!!.toShort()
          }
        }
      }
      durationLimitInSecs = TimeUnit.HOURS.toSeconds(drivingDuration.toLong())
    } else {
      var maxDrivingDurationLimit: Number? = datastoreConfig.defaultDrivingDurationLimitHours
      if (eventClass != null) {
        val timeConfigForType = datastoreConfig.androidCleanupConfigs?.firstOrNull {
          it.drivingDurationLimitHours != null && it.dataType != null &&
              it.dataType == DataTypeMapper.dataTypeForClass(eventClass)
        }
        if (timeConfigForType != null) {
          maxDrivingDurationLimit = timeConfigForType.drivingDurationLimitHours
        }
      }
      durationLimitInSecs = TimeUnit.HOURS.toSeconds(
          maxDrivingDurationLimit!!.toLong()
      )
    }

    // Sums trip seconds newest first, given an ascending list; at the trip that pushes the total
    // past the limit, trip points cut just before it, and other classes cut inside it. Example:
    // limit 7200 s, newest 5400 s, older 3600 s gives 9000 s, so 1800 s over and a cutoff 30 min
    // into the older trip.
    var tripDuration = 0
    for (trip in scannedTripIntervals.reversed()) {
      tripDuration += (trip.timestampEnd - trip.timestamp).toInt() / 1000
      val timeExceedingDrivingDurationLimit = tripDuration - durationLimitInSecs
      if (timeExceedingDrivingDurationLimit > 0) {
        if (eventClass == TripTimestampPoint::class.java) {
          return trip.timestamp - 1
        }
        val tripCutOff = trip.timestamp + TimeUnit.SECONDS.toMillis(
            timeExceedingDrivingDurationLimit
        ) - 1
        return tripCutOff
      }
    }
    // Returns 0 when total driving never exceeds the limit, which max() in the caller then
    // ignores.
    return 0L
  }
}
