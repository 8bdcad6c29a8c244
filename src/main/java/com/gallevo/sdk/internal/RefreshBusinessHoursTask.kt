/*
 * Runs a single business-hours refresh. It stops early if the coroutine job is cancelled or the
 * device has no network.
 */
package com.gallevo.sdk.internal

import android.content.Context

import com.gallevo.sdk.services.GallevoWorker

import kotlinx.coroutines.Job

class RefreshBusinessHoursTask(
        private val appContext: Context) {

    fun run(coroutineJob: Job): GallevoWorker.WorkerResult {
        // A job that is cancelled before any work starts is the only case that returns FAILURE.
        if (coroutineJob.isCancelled) {
            return GallevoWorker.WorkerResult.FAILURE
        }
        GallevoLogger.debugTagged("RefreshBusinessHoursTask", "runJob", "refreshBusinessHoursTask is running.")

        // Both a missing network and a cancellation found after the network check end in SUCCESS,
        // not FAILURE.
        if (!NetworkUtil.isNetworkConnected(appContext)) {
            GallevoLogger.debugTagged("RefreshBusinessHoursTask", "refreshBusinessHours", "Failed to refresh" +
                    " business hours. No network availability.")
            return GallevoWorker.WorkerResult.SUCCESS
        }

        if (coroutineJob.isCancelled) {
            GallevoLogger.debugTagged("RefreshBusinessHoursTask", "refreshBusinessHours",
                    "Refresh business hours job is cancelled. Skipping the network call.")
            return GallevoWorker.WorkerResult.SUCCESS
        }

        // The fetch's outcome does not change the result: SUCCESS is returned once the call
        // returns.
        BusinessHoursFetcher.fetchBusinessHours(appContext, true)

        return GallevoWorker.WorkerResult.SUCCESS
    }
}
