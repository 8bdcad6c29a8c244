/*
 * Builds LocationForegroundWorker instances for WorkManager, passing in their dependencies.
 * createWorker combines a check-in looper from the injected provider, a new token validator, a
 * user validator and the LocationPreferenceManager instance. It returns the worker only for its
 * own class name. For any other name it returns null, leaving that worker to other factories.
 */
package com.lansalor.safe.newLocationTracking.worker.factory

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.lansalor.safe.newLocationTracking.checkIn.CheckInLocationLooperProvider
import com.lansalor.safe.newLocationTracking.persistence.LocationPreferenceManager
import com.lansalor.safe.newLocationTracking.worker.LocationForegroundWorker
import com.lansalor.safe.utils.validation.location_tracker.LocationTrackerCamSdkTokenValidator
import com.lansalor.safe.utils.validation.location_tracker.provider.LocationTrackerUserValidatorProvider

/**
 * The constructor takes the factory's Context plus two providers with defaults. Replacing a
 * provider changes the looper or user validator that every worker from this factory receives.
 */
class LocationForegroundWorkerFactory(
    private val context: Context,
    private val checkInLocationLooperProvider: CheckInLocationLooperProvider = CheckInLocationLooperProvider(),
    private val userValidatorProvider: LocationTrackerUserValidatorProvider = LocationTrackerUserValidatorProvider()
) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        val worker = LocationForegroundWorker(
            context = appContext,
            userParameters = workerParameters,
            liveTrackingLocationLooper = checkInLocationLooperProvider.provide(context),
            tokenValidator = LocationTrackerCamSdkTokenValidator(),
            userValidator = userValidatorProvider.provide(),
            preferences = LocationPreferenceManager.getInstance(appContext)
        )

        // The worker is built on every call, so its providers run even when this comparison fails
        // and null is returned.
        return if (workerClassName == LocationForegroundWorker::class.java.name) {
            worker
        } else {
            null
        }
    }
}
