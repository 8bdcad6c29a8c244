/*
 * Declares the contract for trip classifiers: classify receives a trip, the coroutine job it runs
 * under and a callback, which gets a ClassificationResult pairing a status with a trip type and
 * optional detector details.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.data.DetectorInfo
import com.gallevo.sdk.data.Trip
import kotlinx.coroutines.Job

interface TripClassifier {

    class ClassificationResult internal constructor(
            internal val status: ResultStatus,
            val tripType: TripType,
            val detectorInfo: DetectorInfo?
    ) {
        internal enum class ResultStatus {
            OK, CLIENT_ERROR, NETWORK_DISABLED, NETWORK_ERROR, SERVER_ERROR, TIMEOUT, CANCELLED
        }
    }

    fun interface ResultCallback {
        fun onResult(result: ClassificationResult)
    }

    fun classify(trip: Trip, coroutineJob: Job, callback: ResultCallback)
}
