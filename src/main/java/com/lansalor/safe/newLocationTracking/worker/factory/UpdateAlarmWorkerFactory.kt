/*
 * Creates UpdateAlarmWorker for WorkManager with an UpdateAlarmUseCase and an error callback. The
 * use case comes from a lambda that is invoked once for each createWorker call. Names other than
 * UpdateAlarmWorker's get null.
 */
package com.lansalor.safe.newLocationTracking.worker.factory

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.usecases.alarms.UpdateAlarmUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.safe.newLocationTracking.worker.UpdateAlarmWorker

class UpdateAlarmWorkerFactory(
    private val updateAlarmUseCaseProvider: () -> UpdateAlarmUseCase = {
        UpdateAlarmUseCase(alarmActions = AlarmRepo.getInstance(), userActions = UserRepo.getInstance())
    },
    private val onError: (Throwable) -> Unit = { ArloLog.d(TAG, "Use case failed: $it") },
) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        val worker = UpdateAlarmWorker(
            context = appContext,
            workerParameters = workerParameters,
            updateAlarmUseCase = updateAlarmUseCaseProvider.invoke(),
            onError = onError
        )

        return if (workerClassName == UpdateAlarmWorker::class.java.name) {
            worker
        } else {
            null
        }
    }

    companion object {
        /**
         * The simple class name UpdateAlarmWorkerFactory becomes the log tag used by the default
         * onError.
         */
        val TAG = UpdateAlarmWorkerFactory::class.java.simpleName
    }
}
