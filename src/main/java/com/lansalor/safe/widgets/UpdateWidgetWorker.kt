/*
 * Schedules and runs background work that redraws the emergency button widget through the shared
 * data manager. All three companion functions use the same unique work name, so they act on one
 * queued request. Start leaves an existing request alone, update replaces it with a delayed one,
 * and stop cancels it.
 */
package com.lansalor.safe.widgets

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lansalor.logger.ArloLog
import java.util.concurrent.TimeUnit

/** The worker which updates the emergency button widget. */
class UpdateWidgetWorker(
    val context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    companion object {
        const val DELAY_MILLIS: Long = 1000L
        const val DELAY_ALARM_MILLIS: Long = 13000L

        val TAG: String = UpdateWidgetWorker::class.java.simpleName

        /**
         * With KEEP, calling this while a request under this name is pending or running does
         * nothing. If the expedited quota is used up, the request runs as ordinary work.
         */
        fun start(context: Context) {
            val work = OneTimeWorkRequestBuilder<UpdateWidgetWorker>()
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).build()

            WorkManager.getInstance(context).enqueueUniqueWork(
                TAG,
                ExistingWorkPolicy.KEEP,
                work
            )
        }

        /**
         * REPLACE cancels any pending request, so repeated calls collapse into one. With the
         * default delay, calls at 0 s and at 5 s give one redraw at about 18 s.
         */
        fun update(context: Context, delayMillis: Long = DELAY_ALARM_MILLIS) {
            val work = OneTimeWorkRequestBuilder<UpdateWidgetWorker>()
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS).build()

            WorkManager.getInstance(context).enqueueUniqueWork(
                TAG,
                ExistingWorkPolicy.REPLACE,
                work
            )
        }

        fun stop(context: Context) {
            ArloLog.d(TAG, "Worker stopped.")
            WorkManager.getInstance(context).cancelUniqueWork(TAG)
        }
    }

    /**
     * Returns success whenever the redraw returns, so WorkManager does not retry this request.
     */
    override suspend fun doWork(): Result {
        updateEmergencyButton()
        return Result.success()
    }

    private fun updateEmergencyButton() {
        WidgetDataManager.getInstance().updateWidgetData(context)
    }
}
