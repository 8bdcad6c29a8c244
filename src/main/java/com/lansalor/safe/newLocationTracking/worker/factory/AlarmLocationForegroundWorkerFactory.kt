/*
 * Builds AlarmLocationForegroundWorker instances for WorkManager, passing in their dependencies.
 * createWorker combines a looper from the injected provider, a new token validator, a user
 * validator from its provider and the LocationPreferenceManager instance, then returns the worker
 * only when the requested class name matches. Any other name gets null, so another factory or
 * WorkManager's default can create that worker.
 */
package com.lansalor.safe.newLocationTracking.worker.factory

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.lansalor.safe.newLocationTracking.alarm.AlarmLocationLooperProvider
import com.lansalor.safe.newLocationTracking.persistence.LocationPreferenceManager
import com.lansalor.safe.newLocationTracking.worker.AlarmLocationForegroundWorker
import com.lansalor.safe.utils.validation.location_tracker.LocationTrackerCamSdkTokenValidator
import com.lansalor.safe.utils.validation.location_tracker.provider.LocationTrackerUserValidatorProvider

/**
 * Only a Context is required. The provider arguments have defaults, and passing others changes how
 * the looper and user validator are built.
 */
class AlarmLocationForegroundWorkerFactory(
    private val context: Context,
    private val alarmLocationLooperProvider: AlarmLocationLooperProvider = AlarmLocationLooperProvider(),
    private val userValidatorProvider: LocationTrackerUserValidatorProvider = LocationTrackerUserValidatorProvider()
) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        val worker = AlarmLocationForegroundWorker(
            context = appContext,
            userParameters = workerParameters,
            alarmLocationLooper = alarmLocationLooperProvider.provide(context),
            tokenValidator = LocationTrackerCamSdkTokenValidator(),
            userValidator = userValidatorProvider.provide(),
            preferences = LocationPreferenceManager.getInstance(appContext)
        )

        // Compares fully qualified names, so only the exact class AlarmLocationForegroundWorker
        // matches. A simple name or a subclass name returns null.
        return if (workerClassName == AlarmLocationForegroundWorker::class.java.name) {
            worker
        } else {
            null
        }
    }
}
