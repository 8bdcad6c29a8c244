/*
 * Passes one check-and-update lambda and an interval to LoopLauncher under this class's tag. On
 * each invocation the lambda checks location permission and token validity, fetches alarms,
 * confirms the first alarm belongs to the current user, reads the device location, and hands that
 * alarm's id with the coordinates to UpdateAlarmWorker. Any failed check returns from the lambda
 * early, so no worker is started on that invocation. Failures from the alarm use case are routed
 * through safeRun to the injected onError callback.
 */
package com.lansalor.safe.newLocationTracking.alarm

import android.content.Context
import com.lansalor.data.datasources.local.DebugPreferenceManager
import com.lansalor.data.datasources.validation.LocationTrackerPermissionValidator
import com.lansalor.domain.architecture.safeRun
import com.lansalor.domain.usecases.alarms.GetAlarmsUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.safe.newLocationTracking.location.LocationRequester
import com.lansalor.safe.newLocationTracking.location.LoopLauncher
import com.lansalor.safe.newLocationTracking.worker.UpdateAlarmWorker
import com.lansalor.safe.utils.validation.location_tracker.LocationTrackerCamSdkTokenValidator

class AlarmLocationLooper(
    private val loopLauncher: LoopLauncher,
    private val debugPreferenceManager: DebugPreferenceManager,
    private val tokenValidator: LocationTrackerCamSdkTokenValidator,
    private val permissionValidator: LocationTrackerPermissionValidator,
    private val getAlarmsUseCase: GetAlarmsUseCase,
    private val userIdProvider: () -> String,
    private val locationRequester: LocationRequester,
    private val onError: (error: Throwable) -> Unit,
) {
    private companion object {
        const val MILLIS_IN_SECONDS = 1000L
        val TAG: String = AlarmLocationLooper::class.java.simpleName
    }

    /**
     * Converts the debug polling interval from seconds to milliseconds; for example, 30 becomes
     * 30000.
     */
    private fun getDuration(): Long {
        return debugPreferenceManager.alarmPollingInterval * MILLIS_IN_SECONDS
    }

    private fun getGetAlarmParams(): GetAlarmsUseCase.Params {
        // A null filter is passed, so the use case applies no status
        // restriction here.
        return GetAlarmsUseCase.Params(alarmStatusTypes = null)
    }

    suspend fun launchAlarmLoop(context: Context) {
        loopLauncher.launchLoop(TAG, getDuration()) {
            if (!isTokenAndPermissionValid(context)) {
                return@launchLoop
            }

            // safeRun receives onError, and its result can be null, which the check below handles.
            val activeAlarms = getAlarmsUseCase.safeRun(getGetAlarmParams(), onError)
            val userId = activeAlarms?.firstOrNull()?.userId
            // Only the first alarm's userId is compared, so a null or empty list, or a first alarm
            // owned by another user, ends this invocation.
            if (activeAlarms.isNullOrEmpty() || userIdProvider() != userId) {
                ArloLog.d(TAG, "activeAlarms or userId is invalid.")
                return@launchLoop
            }

            val location = locationRequester.getCurrentLocation(context)
            if (location == null) {
                ArloLog.d(TAG, "Location is null -> return")
                return@launchLoop
            }

            UpdateAlarmWorker.start(
                context,
                alarmId = activeAlarms.first().alarmId,
                latitude = location.latitude,
                longitude = location.longitude,
            )
        }
    }

    /**
     * Permission is checked first, so the suspending token check runs only when permission is
     * granted.
     */
    private suspend fun isTokenAndPermissionValid(context: Context): Boolean {
        return when(permissionValidator.isPermissionGranted(context)) {
            true -> tokenValidator.isTokenValid()
            else -> false
        }
    }
}
