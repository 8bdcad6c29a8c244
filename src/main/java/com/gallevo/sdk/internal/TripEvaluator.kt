/*
 * Contract for judging a trip: evaluate returns a status, OK or a client, network or server
 * failure, plus the trip type and optional detector info.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.data.DetectorInfo
import com.gallevo.sdk.data.Trip

interface TripEvaluator {
    class TripResult(
            val status: TripResultStatus,
            val tripType: TripType,
            val detectorInfo: DetectorInfo?
    ) {
        enum class TripResultStatus {
            OK,
            CLIENT_ERROR,
            NETWORK_DISABLED,
            NETWORK_ERROR,
            SERVER_ERROR
        }
    }

    fun evaluate(trip: Trip): TripResult
}
