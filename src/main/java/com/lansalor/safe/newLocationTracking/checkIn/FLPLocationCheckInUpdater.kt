/*
 * Keeps one location-update subscription running while live tracking is on, and starts an
 * UpdateCheckInWorker with the coordinates of each fix that gets through. update runs in a fixed
 * order of checks: location and activity permissions, then GPS, then live tracking. When live
 * tracking is off, it unregisters the activity receiver and stops the flow. The activity
 * registrator's callbacks store the latest activity type and a new polling interval, and each new
 * interval restarts the flow through updateLocationFlow. finish takes down the receiver and the
 * flow together.
 */
package com.lansalor.safe.newLocationTracking.checkIn

import android.content.Context
import android.location.Location
import com.lansalor.data.datasources.local.DebugPreferenceManager
import com.lansalor.data.datasources.local.LocationUpdateRegistrar
import com.lansalor.data.datasources.validation.GpsLocationValidator
import com.lansalor.data.datasources.validation.LocationTrackerPermissionValidator
import com.lansalor.data.datasources.validation.UserActivityLocationPermissionValidator
import com.lansalor.data.datasources.validation.UserLiveTrackingValidator
import com.lansalor.data.ext.toLocationPriority
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.entities.location.LocationRequest
import com.lansalor.logger.ArloLog
import com.lansalor.safe.newLocationTracking.userActivity.UserActivityRegistrator
import com.lansalor.safe.newLocationTracking.userActivity.UserActivityRepo
import com.lansalor.safe.newLocationTracking.worker.UpdateCheckInWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FLPLocationCheckInUpdater(
  context: Context,
  private val locationUpdateRegistrar: LocationUpdateRegistrar = LocationUpdateRegistrar(),
  private val userLiveTrackingValidator: UserLiveTrackingValidator = UserLiveTrackingValidator(),
  private val locationPermissionValidator: LocationTrackerPermissionValidator = LocationTrackerPermissionValidator(),
  private val activityRegistrator: UserActivityRegistrator = UserActivityRegistrator(context),
  private val activityPermissionValidator: UserActivityLocationPermissionValidator = UserActivityLocationPermissionValidator(),
  private val userActivityRepo: UserActivityRepo = UserActivityRepo.getInstance(),
  private val validator: GpsLocationValidator = GpsLocationValidator(),
  internal val debugPreferenceManager: DebugPreferenceManager = DebugPreferenceManager.getInstance(
    context
  ),
  private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()
) : LocationCheckInUpdater {

  companion object {
    val TAG: String = FLPLocationCheckInUpdater::class.java.simpleName
    const val MILLIS_IN_SECONDS = 1000L
  }

  private var locationFlow: Flow<Location>? = null
  private var locationFlowJob: Job? = null
  /**
   * Polling interval in milliseconds, built from the preference's default in seconds, so a default
   * of 30 gives 30000. Later it is replaced by whatever value the registrator callback supplies.
   */
  private var duration = debugPreferenceManager.defaultPollingInterval.toLong() * MILLIS_IN_SECONDS
  /**
   * Each collection job is launched in this scope. stopLocationFlow cancels only the job, so the
   * scope itself stays usable for later restarts.
   */
  private val checkInUpdaterScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
  private val distanceFilter: DistanceFilter = DistanceFilter()
  /**
   * This is the activity type passed to distanceFilter until the registrator reports one.
   */
  private var currentActivityType: Int = 3

  private val onNewUserActivityType: (activityType: Int) -> Unit = { activityType ->
    currentActivityType = activityType
  }

  override suspend fun update(context: Context) {
    // Missing permissions or disabled GPS return early and leave any running flow and registration
    // as they are.
    if (!locationPermissionValidator.isPermissionGranted(context) || !activityPermissionValidator.isPermissionGranted(context)) {
      return
    }
    if (!validator.isGpsLocationEnabled(context)) {
      return
    }
    // Without live tracking, both the receiver and the subscription are torn down, so a later
    // update with tracking back on starts from scratch.
    if (!userLiveTrackingValidator.hasLiveTracking()) {
      activityRegistrator.unregister(context)
      stopLocationFlow()
      exceptionReporter.logMessage("$TAG no live tracking, unregistered activity broadcast receiver")
      ArloLog.d(TAG, "$this no live tracking, unregistered activity broadcast receiver")
      return
    }

    // register runs on every update. Its interval callback stores the new duration and restarts
    // the flow with it.
    activityRegistrator.register(
      context = context,
      onNewUserActivityType = onNewUserActivityType
    ) { newDuration ->
      duration = newDuration
      ArloLog.d(TAG, "$this activityRegistrator callback. duration $duration")
      updateLocationFlow(context)
    }
    // The flow starts here only when none exists, so repeated update calls do not restart a live
    // subscription. After stopLocationFlow has cleared the field, the next call starts it again.
    if (locationFlow == null) {
      updateLocationFlow(context)
    }
    ArloLog.d(TAG, "$this finished update")
  }

  private fun startLocationFlow(context: Context): Job? {
    val priority = debugPreferenceManager.priorityOfLocationRequest
    ArloLog.d(TAG, "$this startLocationFlow. duration = $duration, priority = $priority")
    exceptionReporter.logMessage("$this startLocationFlow duration = $duration")

    locationFlow = locationUpdateRegistrar.registerUpdateListener(
      context = context,
      request = LocationRequest(
        priority = priority.toLocationPriority(),
        updateIntervalMs = duration,
        minUpdateDistanceMeters = debugPreferenceManager.minUpdateDistanceMeters.toFloat(),
      )
    )

    // The returned job becomes locationFlowJob. catch prints an upstream error and completes the
    // flow, so collection ends until the flow is started again. distinctUntilChanged drops a fix
    // equal to the previous one.
    return locationFlow
      ?.catch { e -> e.printStackTrace() }
      ?.distinctUntilChanged()
      ?.onEach { location ->
        val activityName = userActivityRepo.currentDetectedActivityName
        val timestamp = location.time
        ArloLog.d(TAG, "$this Location changed. timestamp $timestamp, " +
                        "activity $activityName, " +
                        "location ${location.latitude},${location.longitude}, " +
                        "accuracy ${location.accuracy}, " +
                        "velocity ${location.speedAccuracyMetersPerSecond} m/s")
      }
      ?.filter { location ->
        !debugPreferenceManager.isAccuracyFilterEnabled || location.accuracy < debugPreferenceManager.accuracyValue
      }
      ?.onEach { location ->
        if (debugPreferenceManager.isDistanceFilterEnabled) {
          // A null result starts no worker. Otherwise each returned entry starts its own worker,
          // so one fix can lead to zero, one or several check-ins.
          distanceFilter.getFilteredValue(
            distanceFilterModel = DistanceFilterModel(location = location, timeMillis = System.currentTimeMillis()),
            currentActivityType = currentActivityType,
          )?.forEach {
            UpdateCheckInWorker.start(
              context = context,
              latitude = it.latitude,
              longitude = it.longitude,
            )
          }
        } else {
          UpdateCheckInWorker.start(
            context = context,
            latitude = location.latitude,
            longitude = location.longitude,
          )
        }
      }
      ?.launchIn(checkInUpdaterScope)
  }

  private fun stopLocationFlow() {
    // Safe to call when no job exists; the fields are cleared so a later restart begins from an
    // empty state.
    locationFlowJob?.cancel("Stopping location flow")
    locationFlowJob = null
    locationFlow = null
    ArloLog.d(TAG, "$this Stopped location flow")
    exceptionReporter.logMessage("$this Stopped location flow")
  }

  /**
   * Unregisters the receiver before cancelling the collection job.
   */
  override fun finish(finishParam: Context) {
    unregisterActivityRegistrator(finishParam)
    stopLocationFlow()
  }

  private fun unregisterActivityRegistrator(context: Context) {
    activityRegistrator.unregister(context)
    exceptionReporter.logMessage("$TAG - unregistering activity broadcast receiver. Containing worker being stopped.")
    ArloLog.d(TAG, "$this - unregistering activity broadcast receiver. Containing worker being stopped.")
  }

  /**
   * Stopping before starting leaves at most one collection job in locationFlowJob.
   */
  private fun updateLocationFlow(context: Context) {
    stopLocationFlow()
    locationFlowJob = startLocationFlow(context)
  }

}
