/*
 * Classifies a finished trip with the native population evaluator: it loads DVP features for the
 * trip's span, evaluates them with the configured timezone and trip duration, and maps the outcome
 * into a TripResult with client-side detector info.
 */
package com.gallevo.sdk.internal

import android.content.Context

import com.gallevo.sdk.cdetectorlib.CDvpPopulationEvaluator
import com.gallevo.sdk.cdetectorlib.CDvpPopulationEvaluatorConfig
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI
import com.gallevo.sdk.data.DetectorInfo
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.database.GallevoSharedPreferences

class PopulationTripEvaluator(private val dataStore: TripObserver, private val context: Context) : TripEvaluator {
    override fun evaluate(trip: Trip): TripEvaluator.TripResult {
        // A missing feature string becomes empty, and evaluation still runs.
        var dataPointsProtoBase64Str = (dataStore as DataStore)?.getDvpFeatures(trip.timestamp, trip.timestampEnd) ?:
        ""

        // Gap divided by 1000, so 90500 becomes 90.5.
        val tripDurationInSec = (trip.timestampEnd - trip.timestamp).toDouble() / 1000

        val sdkConfig = GallevoSharedPreferences.getInstance(context).getSdkConfig()
        // Without a stored SDK config the timezone is empty.
        val timezone = if (sdkConfig != null) sdkConfig!!.tripDetection.sdkLogConfig.timezone else ""
        val populationEvaluatorConfig = CDvpPopulationEvaluatorConfig(timezone)
        val dvpPopulationEvaluator = CDvpPopulationEvaluator(populationEvaluatorConfig)

        val modelOutput = dvpPopulationEvaluator.evaluate(dataPointsProtoBase64Str, tripDurationInSec)

        val statusCode: TripEvaluator.TripResult.TripResultStatus
        // Only ERROR maps to CLIENT_ERROR; any other code counts as OK.
        statusCode = when (modelOutput.resultCode!!) {
            EvaluatorResultCode.ERROR ->
                TripEvaluator.TripResult.TripResultStatus.CLIENT_ERROR

            else -> TripEvaluator.TripResult.TripResultStatus.OK

        }

        val tripType: TripType
        // Types other than DRIVER and PASSENGER fall back to Drive.
        tripType = when (modelOutput.driverType!!) {
            DriverType.DRIVER ->
                TripType.Driver

            DriverType.PASSENGER ->
                TripType.Passenger

            else -> TripType.Drive

        }

        val tripDetection = DetectorInfo(cdetectorlibJNI.sc07df83(), trip.timestamp, true)
        // Tagged as a client-side detection, with the model id from the native library.
        tripDetection.modelEnvironment = OriginType.Client
        tripDetection.modelId = cdetectorlibJNI.scac56b7_identifier_get()

        return TripEvaluator.TripResult(statusCode, tripType, tripDetection)
    }
}
