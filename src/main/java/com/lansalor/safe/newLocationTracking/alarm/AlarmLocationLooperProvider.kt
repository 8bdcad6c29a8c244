/*
 * Assembles an AlarmLocationLooper for the given context. It creates new launcher, validator and
 * requester objects, and takes the preference manager and alarm repository from their getInstance
 * calls. Each call to provide builds a separate looper. Use case failures are only logged at debug
 * level, not rethrown.
 */
package com.lansalor.safe.newLocationTracking.alarm

import android.content.Context
import com.lansalor.data.datasources.local.DebugPreferenceManager
import com.lansalor.data.datasources.validation.LocationTrackerPermissionValidator
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.alarms.GetAlarmsUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.newLocationTracking.location.LocationRequester
import com.lansalor.safe.newLocationTracking.location.LoopLauncher
import com.lansalor.safe.utils.validation.location_tracker.LocationTrackerCamSdkTokenValidator

class AlarmLocationLooperProvider {
    fun provide(context: Context): AlarmLocationLooper {
        return AlarmLocationLooper(
            loopLauncher = LoopLauncher(),
            debugPreferenceManager = DebugPreferenceManager.getInstance(context),
            tokenValidator = LocationTrackerCamSdkTokenValidator(),
            permissionValidator = LocationTrackerPermissionValidator(),
            getAlarmsUseCase = GetAlarmsUseCase(AlarmRepo.getInstance()),
            userIdProvider = { AppArchitecture.getUserId() },
            locationRequester = LocationRequester(),
            onError = { error ->
                ArloLog.d(TAG, "Use case failed: $error.")
            }
        )

    }
}
