package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.database.GallevoSharedPreferences
import kotlinx.coroutines.Job
import com.gallevo.sdk.internal.GallevoLogger.debugTagged

internal class TripAnalyzerTask constructor(
    private val context: Context,
    private val sdkDataStore: DataStore,
    private val job: Job) : Runnable {

    override fun run() {
        val sharedPreferences = GallevoSharedPreferences.getInstance(context)
        val captured = DeviceState.capture(context, sharedPreferences.getSdkConfig()!!.upload)
        val driverId = sharedPreferences.getDriverId()
        val tripProcessor = TripProcessorProviderImpl(context, driverId ?: "", sdkDataStore).createTripProcessor()
        val detectionHolder = DetectionHolder()
        val watermark = sdkDataStore.getClientSnapshot().getUploadWatermark(DataType.TripSummary)
        val nowInMillis = Clock.currentTimeMillis()
        run loop@{ sdkDataStore.getDataPoints(Trip::class.java, watermark, nowInMillis, -1).forEach { trip ->
            if (job.isCancelled) {
                return@loop
            }
            if (trip.state != Trip.TripState.ANALYZED) {
                val postTripAnalyzer = PostTripAnalyzer()
                val success = postTripAnalyzer.analyzeTrip(
                    context,
                    sdkDataStore,
                    trip,
                    captured.networkAvailable,
                    tripProcessor,
                    detectionHolder,
                    job)
                if (success) {
                    debugTagged("TripAnalyzerTask", "analyzeTrips", "Post trip analysis succeeded for trip: %d", trip.timestamp)
                } else {
                    debugTagged("TripAnalyzerTask", "analyzeTrips", "Post trip analysis failed for trip: %d", trip.timestamp)
                    return
                }
            }
        }}
    }
}
