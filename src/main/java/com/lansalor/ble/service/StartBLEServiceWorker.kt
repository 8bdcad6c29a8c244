package com.lansalor.ble.service

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.logger.ArloLog
import java.util.concurrent.TimeUnit

/**
 * Periodically starts the BluetoothService again when it is ready for it (a paired device, no
 * firmware update pending, not running), so the button stays connected after the service stopped.
 */
class StartBLEServiceWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        private const val TAG = "StartBLEServiceWorker"
        /**
         * 15 minutes is WorkManager's minimum period for periodic work.
         */
        private const val WORKER_INTERVAL_MINS: Long = 15

        fun isRunning(): Boolean = PreferencesRepo.instance.workerRunning

        fun start(context: Context) {
            val request = PeriodicWorkRequestBuilder<StartBLEServiceWorker>(WORKER_INTERVAL_MINS, TimeUnit.MINUTES)
                .addTag(TAG)
                .build()
            // KEEP leaves an already scheduled run untouched, so repeated start calls do not reset
            // the period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.KEEP, request)
            // The flag is the app's own record, not WorkManager state, and only start and stop
            // keep it in step.
            PreferencesRepo.instance.workerRunning = true
        }

        fun stop(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(TAG)
            PreferencesRepo.instance.workerRunning = false
        }
    }

    override fun doWork(): Result {
        if (BluetoothService.isReady()) {
            ArloLog.d(TAG, "Starting BluetoothService")
            // A foreground-service start requires BluetoothService to call startForeground shortly
            // after it starts.
            ContextCompat.startForegroundService(
                applicationContext,
                Intent(applicationContext, BluetoothService::class.java)
            )
        }
        // Success even when nothing was started, so the periodic schedule continues.
        return Result.success()
    }
}
