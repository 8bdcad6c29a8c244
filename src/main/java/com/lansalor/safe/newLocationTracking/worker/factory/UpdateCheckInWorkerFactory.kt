/*
 * Creates UpdateCheckInWorker for WorkManager. The worker gets a CheckInUseCase, an error callback
 * and a token validator. Both the use case and the validator come from provider lambdas that run
 * on each createWorker call, so workers do not share them. The worker is returned only when
 * WorkManager asks for UpdateCheckInWorker by its fully qualified name. Otherwise null is
 * returned.
 */
package com.lansalor.safe.newLocationTracking.worker.factory

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.usecases.user.checkin.CheckInUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.safe.newLocationTracking.worker.UpdateCheckInWorker
import com.lansalor.safe.utils.validation.location_tracker.LocationTrackerCamSdkTokenValidator

class UpdateCheckInWorkerFactory(
    private val checkInWorkerProvider: () -> CheckInUseCase = { CheckInUseCase(UserRepo.getInstance()) },
    private val onError: (Throwable) -> Unit = { ArloLog.d(TAG, "Use case failed: $it") },
    private val tokenValidatorProvider: () -> LocationTrackerCamSdkTokenValidator = { LocationTrackerCamSdkTokenValidator() }
) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        val worker = UpdateCheckInWorker(
            context = appContext,
            workerParameters = workerParameters,
            checkInUseCase = checkInWorkerProvider.invoke(),
            onError = onError,
            tokenValidator = tokenValidatorProvider.invoke()
        )

        // The comparison runs after construction, so both providers have already been invoked when
        // null is returned.
        return if (workerClassName == UpdateCheckInWorker::class.java.name) {
            worker
        } else {
            null
        }
    }

    companion object {
        val TAG = UpdateCheckInWorkerFactory::class.java.simpleName
    }
}
