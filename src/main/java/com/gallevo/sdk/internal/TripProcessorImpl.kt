/*
 * Runs post-trip analysis for one trip: an optional transit classification delivered through a
 * callback and an optional drive validation, evaluated on the calling thread. process starts the
 * classifier, runs the evaluator, blocks on a CountDownLatch until the classifier answers, then
 * folds both results into a DONE or PENDING status and a resolved trip type. Phase completion
 * ("transit", "dvp") is stored in shared preferences as a JSON object that maps each trip
 * timestamp string to an array of finished phase names, so finished phases are skipped on later
 * calls. Saving detector info and marking phases complete happen only when the caller runs the
 * block carried by the returned ProcessResult.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.data.DetectorInfo
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.internal.TripClassifier.ClassificationResult
import com.gallevo.sdk.internal.TripEvaluator.TripResult
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.CountDownLatch

class TripProcessorImpl(
  private val context: Context,
  sdckDataStore: DataStore,
  private val depsProvider: TripProcessorFactory
) : TripProcessor {
  val dataStore: DataStore = sdckDataStore

  /**
   * The primary detector may be null, in which case client-mode validation produces no detector
   * result.
   */
  interface TripProcessorFactory {
    fun getPrimaryDetector(): TripEvaluator?
    fun getSecondaryDetector(): TripEvaluator
    fun getTransitClassifier(): TripClassifier
  }

  /**
   * Reads the whole status object, appends the phase to this trip's array if absent and writes the
   * object back. Example: {"12345":["transit"]} with phase "dvp" becomes
   * {"12345":["transit","dvp"]}. A phase already present causes no write. JSON errors are logged
   * and swallowed, leaving the phase unmarked so it runs again.
   */
  private fun updatePostTripAnalysisPhaseAsComplete(
    tripTimestamp: Long,
    sharedPreferences: GallevoSharedPreferences,
    phase: String?
  ) {
    val timestamp = tripTimestamp.toString()
    try {
      val analysisStatus = sharedPreferences.getPostTripAnalysisStatus()
      var phases = JSONArray()
      if (analysisStatus.has(timestamp)) {
        phases = analysisStatus.getJSONArray(timestamp)
      }
      var isPhasePresent = false

      for (p in iterateJsonArray(phases)) {
        if (phase == p) {
          isPhasePresent = true
        }
      }

      if (!isPhasePresent) {
        phases.put(phase)
        analysisStatus.put(timestamp, phases)
        sharedPreferences.setPostTripAnalysisStatus(analysisStatus)
      }
    } catch (err: JSONException) {
      GallevoLogger.debugTagged(
        "MdfPostTripClassifierImpl",
        "updatePostTripAnalysisPhaseAsComplete",
        "JSON Exception while updating post trip analysis status for %s phase for trip with timestamp %s: %s",
        phase,
        timestamp,
        err.message
      )
    }
  }

  override fun process(
    trip: Trip,
    detectorConfig: TripDetectionSdkConfig?,
    coroutineJob: Job
  ): TripProcessor.ProcessResult {

    val sharedPreferences = GallevoSharedPreferences.getInstance(context)
    val detectorHolder = ClassificationHolder()

    var transitResult: ClassificationResult? = null
    var cdl: CountDownLatch? = null
    val isTransitClassificationComplete = isPostTripAnalysisPhaseCompleted(sharedPreferences, trip.timestamp, "transit")
    // Classification starts only when the transit phase is not yet marked complete and the trip is
    // eligible. The latch is created before classify, so a callback that arrives at once still
    // finds it.
    if (!isTransitClassificationComplete && isEligibleForClassification(trip,detectorConfig)) {
      cdl = CountDownLatch(1)
      depsProvider.getTransitClassifier().classify(trip, coroutineJob, object: TripClassifier.ResultCallback {
        override fun onResult(result: ClassificationResult) {
          GallevoLogger.debugTagged(
            "MdfPostTripClassifierImpl\$classifyTrip\$1",
            "onComplete",
            "ptc callback received: " + "trip.ts=" + trip.timestamp + ", ts=" + (Clock.currentTimeMillis()))
            // Written from the callback; reading it after await is ordered by the latch's
            // countDown/await memory guarantee.
            transitResult = result
            cdl!!.countDown()
        }
      })
    }

    val isDriveValidationComplete = isPostTripAnalysisPhaseCompleted(sharedPreferences, trip.timestamp, "dvp")
    // Drive validation applies only to auto-started trips currently typed Drive. If both modes are
    // on, the client result replaces the server result.
    val validateDrive = trip.isAutoStart && trip.tripTypeV2 == TripType.Drive
    if (!isDriveValidationComplete && validateDrive) {
      if (ModeCheckKt.isServerMode(detectorConfig)) {
        detectorHolder.detectorResult = depsProvider.getSecondaryDetector().evaluate(trip)
      }
      if (ModeCheckKt.isClientMode(detectorConfig)) {
        detectorHolder.detectorResult = depsProvider.getPrimaryDetector()?.evaluate(trip)
      }
    }

    // await has no timeout, so this returns only after onResult runs or the thread is interrupted;
    // on interrupt the holder's transitResult stays null.
    if (cdl != null) {
      try {
        cdl.await()
        detectorHolder.transitResult = transitResult
      } catch (err: InterruptedException) {
        GallevoLogger.debugTagged(
          "MdfPostTripClassifierImpl",
          "classifyTrip",
          "Thread ${Thread.currentThread().name} interrupted while waiting for ptc callback")
        RuntimeException(err.message)
      }
    }

    // A missing result counts as finished with Drive. OK, CLIENT_ERROR and NETWORK_DISABLED count
    // as finished and keep the reported type; any other status is unfinished and falls back to
    // Drive.
    var detectorResultWrapper = when (val detectorResult = detectorHolder.detectorResult) {
      null -> {
        Pair(true, TripType.Drive)
      }
      else -> {
        val status = when (detectorResult.status) {
          TripResult.TripResultStatus.OK -> true
          TripResult.TripResultStatus.CLIENT_ERROR -> true
          TripResult.TripResultStatus.NETWORK_DISABLED -> true
          else -> false
        }
        Pair(status, if (status) detectorResult.tripType else TripType.Drive)
      }
    }

    // Same folding as for the detector, applied to the transit classification.
    val transitResultWrapper = when(val tResult = detectorHolder.transitResult) {
      null -> {
        Pair(true, TripType.Drive)
      }
      else -> {
        val status = when (tResult.status) {
          ClassificationResult.ResultStatus.OK -> true
          ClassificationResult.ResultStatus.CLIENT_ERROR -> true
          ClassificationResult.ResultStatus.NETWORK_DISABLED -> true
          else -> false
        }
        Pair(status, if (status) tResult.tripType else TripType.Drive)
      }
    }

    // The trip is done only when both analyses are done; a transit verdict other than Drive wins.
    val combineStatus = { detector: Pair<Boolean, TripType?>, transit: Pair<Boolean, TripType?> ->
      detector.first && transit.first
    }
    // A non-Drive transit verdict overrides the detector's. Example: detector Passenger with
    // transit Bus gives Bus; with transit Drive it gives Passenger.
    val combineTripType = { detectorType: TripType?, transitType: TripType? ->
      if (transitType == null || transitType == TripType.Drive) detectorType else transitType
    }

    val (status, tripType) = Pair(
      combineStatus(detectorResultWrapper, transitResultWrapper),
      combineTripType(detectorResultWrapper.second, transitResultWrapper.second)
    )

    // Any unfinished analysis makes the whole result PENDING.
    var toReturn = when {
      status -> TripProcessor.ProcessResult.ResultStatus.DONE
      else -> TripProcessor.ProcessResult.ResultStatus.PENDING
    }

    val tripTypeBackup = trip.tripTypeV2
    val isBackupUnclassified =
      tripTypeBackup == null || tripTypeBackup == TripType.Invalid || tripTypeBackup == TripType.Drive
    // Transit and OffRoad always win. Bus wins when the stored type is null, Invalid, Drive,
    // Driver or Passenger. Driver or Passenger wins only over null, Invalid or Drive. Otherwise
    // the stored type is kept. Example: combined Driver with stored Passenger stays Passenger;
    // combined Bus with stored Passenger becomes Bus.
    val resolvedTripType = when {
      tripType === TripType.Transit || tripType === TripType.OffRoad -> tripType
      tripType === TripType.Bus -> when {
        isBackupUnclassified -> tripType
        tripTypeBackup === TripType.Driver || tripTypeBackup === TripType.Passenger -> tripType
        else -> tripTypeBackup
      }
      (tripType === TripType.Driver || tripType === TripType.Passenger) && isBackupUnclassified -> tripType
      else -> tripTypeBackup
    }

    // NETWORK_DISABLED counts as done for the status but is not marked complete here, so a later
    // call repeats that phase.
    return TripProcessor.ProcessResult(toReturn, resolvedTripType) {

      val dr = detectorHolder.detectorResult
      when {
        dr != null -> {
          dr.detectorInfo?.let { (dataStore as DataStore).save(it) }
          when {
            dr.status == TripResult.TripResultStatus.OK ||
              dr.status == TripResult.TripResultStatus.CLIENT_ERROR -> {
              updatePostTripAnalysisPhaseAsComplete(trip.timestamp, sharedPreferences, "dvp")
            }
          }
        }
      }

      val tr = detectorHolder.transitResult
      when {
        tr != null -> {
          tr.detectorInfo?.let { (dataStore as DataStore).save(it) }
          when {
            tr.status == ClassificationResult.ResultStatus.OK ||
              tr.status == ClassificationResult.ResultStatus.CLIENT_ERROR -> {
              updatePostTripAnalysisPhaseAsComplete(trip.timestamp, sharedPreferences, "transit")
            }
          }
        }
      }
    }
  }

  /**
   * Eligible only for auto-started trips with no DetectorInfo already stored at the trip's
   * timestamp (the lookup uses it as both bounds) and with the server-side transit classifier flag
   * set to true; a null config gives false.
   */
  private fun isEligibleForClassification(trip: Trip, detectorConfig: TripDetectionSdkConfig?): Boolean {
    if (!trip.isAutoStart) {
      return false
    }

    val tripTimestamp = trip.timestamp
    val existingDetectorRuns = (dataStore as DataStore).getDataPoints(DetectorInfo::class.java, tripTimestamp, tripTimestamp, -1)

    return when {
      existingDetectorRuns.isNotEmpty() -> false
      detectorConfig == null -> false
      detectorConfig.serverSidePublicTransportClassifierEnabled == true -> true
      else -> false
    }
  }

  /**
   * A missing timestamp key, a missing phase or a JSON error all give false, so the phase is
   * treated as still to run.
   */
  private fun isPostTripAnalysisPhaseCompleted(
    sharedPreferences: GallevoSharedPreferences,
    tripTimestamp: Long,
    phase: String?
  ): Boolean {
    val timestamp = tripTimestamp.toString()
    try {
      val analysisStatus = sharedPreferences.getPostTripAnalysisStatus()
      if (analysisStatus.has(timestamp)) {
        val phases = analysisStatus.getJSONArray(timestamp)
        for (p in iterateJsonArray(phases)) {
          if (phase == p) {
            return true
          }
        }
      }
    } catch (err: JSONException) {
      GallevoLogger.debugTagged(
        "MdfPostTripClassifierImpl",
        "isPostTripAnalysisPhaseCompleted",
        "JSON Exception while fetching post trip analysis status for %s phase for trip with timestamp %s: %s",
        phase,
        timestamp,
        err.message
      )
    }

    return false
  }

  /**
   * Lazily yields each element through JSONArray.get in index order; the array's length is read
   * once when the iterator is built.
   */
  fun iterateJsonArray(array: JSONArray): Iterator<Any> {
    return (0 until array.length()).asSequence()
      .map { i -> array.get(i) }
      .iterator()
  }

  /**
   * Filled during process and read again later by the returned commit block, which sees the same
   * instance.
   */
  class ClassificationHolder {
    var detectorResult: TripResult? = null //this is TripResult
    var transitResult: ClassificationResult? = null // this is ptc class
  }

}
